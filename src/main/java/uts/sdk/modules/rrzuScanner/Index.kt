/*
 * Exposes the scanner to JS. startScanner finds the current activity and passes the theme color
 * and result callback to RRZUScannerNative.start. consumeScannerExitMarker reads and clears the
 * stored session start time, and returns an empty string when no activity is available.
 */
package uts.sdk.modules.rrzuScanner

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback

// 获取不到当前页面时直接以 error 回调，否则交给原生扫码入口。
val startScanner: (themeColor: String, onResult: (status: String, result: String) -> Unit) -> Unit =
  fun(themeColor: String, onResult: (status: String, result: String) -> Unit) {
    val activity = UTSAndroid.getUniActivity()
    if(activity == null){
      onResult("error", "无法获取当前页面")
      return
    }
    RRZUScannerNative.start(activity, themeColor, onResult)
  }

/**
 * Returns the saved start time only once, because the native call removes it. Later calls return
 * an empty string until another session is marked.
 */
val consumeScannerExitMarker: () -> String = fun(): String {
  val activity = UTSAndroid.getUniActivity()
  if(activity == null){
    return ""
  }
  return RRZUScannerNative.consumeAbnormalExit(activity)
}

// JS 回调只包装一次，之后复用 fnJS。
@Suppress("UNCHECKED_CAST")
fun startScannerByJs(themeColor: String, callback: UTSCallback) {
  val fnJS = if(callback.fnJS != null){
    callback.fnJS
  } else {
    callback.fnJS = fun(status: String, result: String) {
      callback.invoke(status, result)
    }
    callback.fnJS
  }
  startScanner(themeColor, fnJS as (status: String, result: String) -> Unit)
}

fun consumeScannerExitMarkerByJs(): String {
  return consumeScannerExitMarker()
}
