#!/usr/bin/env bash
# Unpacks the AARs that android/pom.xml fetches into one jar, and makes every R class
# and Robolectric's test_config.properties with aapt. Run before Maven builds the project.
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=target/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$OUT" && mkdir -p "$OUT/classes" "$OUT/aar" target/generated-sources/r
mvn -q -B -f android/pom.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$OUT/libs" \
    -DexcludeGroupIds=org.jetbrains.kotlin,org.jetbrains
packages=(com.syverio.acmodule_jg_jverification com.dtf.face.ocr uts.sdk.modules.rrzuScanner)
res_args=(-S src/main/res -S stubs/res)
for lib in "$OUT"/libs/*; do
  name=$(basename "$lib")
  if [[ $name == *.aar ]]; then
    dir="$OUT/aar/${name%.aar}"
    mkdir -p "$dir" && unzip -q -o "$lib" -d "$dir"
    [[ -f $dir/classes.jar ]] && unzip -q -o "$dir/classes.jar" -d "$OUT/classes"
    if [[ -d $dir/res ]]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's/<id name="([^"]+)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  else
    unzip -q -o "$lib" -d "$OUT/classes" -x 'META-INF/*'
  fi
done
rm -rf "$OUT/classes/META-INF"
jar cf "$OUT/android-libs.jar" -C "$OUT/classes" .
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res_args[@]}" \
    --auto-add-overlay --extra-packages "$extra" -I "$FRAMEWORK" -F "$PWD/$OUT/resources.apk"
mkdir -p "$OUT/test-config/com/android/tools"
cat > "$OUT/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$OUT/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.rensavex
PROPS
