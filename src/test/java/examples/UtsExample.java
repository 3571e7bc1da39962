/*
 * Runs one plug-in entry point under Robolectric and prints whatever reaches its callbacks or
 * comes back from it. The function name and a JSON object are read from system properties.
 * UTSAndroid is given the test Application and an Activity is set up before the call. The WeChat
 * functions get an options object whose fields are set by reflection from the JSON, plus three
 * printing callbacks. The scanner functions take plain arguments instead.
 */
package examples;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Iterator;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;
import kotlin.Unit;
import uts.sdk.modules.wechatOpenSdk.OpenWechatAuthOptionsJSONObject;
import uts.sdk.modules.wechatOpenSdk.OpenWechatPayScoreSignOptionsJSONObject;

/**
 * The uni-app x host's part: calls a plug-in's ByJs function with its options object, built from
 * -Dargs, and prints what the callbacks get. -Dfunction chooses openWechatAuthByJs (default),
 * openWechatPayScoreSignByJs, startScannerByJs or consumeScannerExitMarkerByJs.
 */
@RunWith(RobolectricTestRunner.class)
public class UtsExample {
    /**
     * Prints the name and then every argument the plug-in passed, for example "success: [..]". The
     * lambda returns Unit.INSTANCE because the callback is a Kotlin function that must yield Unit.
     */
    private static UTSCallback print(String name) {
        return new UTSCallback(args -> {
            System.out.println(name + ": " + Arrays.toString(args));
            return Unit.INSTANCE;
        });
    }

    /** Sets each key of the JSON on the options object, as the runtime fills it from JS. */
    private static void fill(Object options, JSONObject json) throws Exception {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // Builds the setter name from the key, so "appId" becomes setAppId. An empty key makes
            // charAt(0) throw StringIndexOutOfBoundsException.
            String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            // JSON integers are looked up with a Number parameter, so {"miniProgramType":2} calls
            // setMiniProgramType(Number). Any other value is looked up by its own class, so a
            // string needs a String setter. A key with no matching setter makes getMethod throw
            // NoSuchMethodException.
            Class<?> type = value instanceof Integer ? Number.class : value.getClass();
            options.getClass().getMethod(setter, type).invoke(options, value);
        }
    }

    @Test
    public void run() throws Exception {
        String function = System.getProperty("function", "openWechatAuthByJs");
        JSONObject args = new JSONObject(System.getProperty("args", "{\"appId\":\"wx-example\"}"));
        UTSAndroid.init(RuntimeEnvironment.getApplication());
        // setup() takes the Activity through create, start and resume, so a resumed Activity
        // exists before the plug-in is called.
        Robolectric.buildActivity(Activity.class).setup();
        switch (function) {
            case "openWechatPayScoreSignByJs": {
                OpenWechatPayScoreSignOptionsJSONObject options = new OpenWechatPayScoreSignOptionsJSONObject();
                fill(options, args);
                options.setSuccess(print("success"));
                options.setFail(print("fail"));
                options.setComplete(print("complete"));
                uts.sdk.modules.wechatOpenSdk.IndexKt.openWechatPayScoreSignByJs(options);
                break;
            }
            case "startScannerByJs":
                // Falls back to "#00C8BE" when the JSON has no themeColor. Idling the main looper
                // then runs work the call posted, so the callback prints before the test ends.
                uts.sdk.modules.rrzuScanner.IndexKt.startScannerByJs(args.optString("themeColor", "#00C8BE"), print("callback"));
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                break;
            case "consumeScannerExitMarkerByJs":
                // This entry takes no callbacks, so its return value is the only output.
                System.out.println("returned: " + uts.sdk.modules.rrzuScanner.IndexKt.consumeScannerExitMarkerByJs());
                break;
            default: {
                OpenWechatAuthOptionsJSONObject options = new OpenWechatAuthOptionsJSONObject();
                fill(options, args);
                options.setSuccess(print("success"));
                options.setFail(print("fail"));
                options.setComplete(print("complete"));
                uts.sdk.modules.wechatOpenSdk.IndexKt.openWechatAuthByJs(options);
            }
        }
    }
}
