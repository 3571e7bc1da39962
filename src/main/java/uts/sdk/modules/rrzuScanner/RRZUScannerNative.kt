/*
 * Opens the scanner activity at most once at a time and records a session start timestamp in
 * private preferences. consumeAbnormalExit can then report a session that began but never reached
 * the finish callback. start runs all its checks on the main thread, then sets active and
 * registers a finish callback. That callback clears both active and the timestamp before
 * reporting, and only then does start launch the intent.
 */
package uts.sdk.modules.rrzuScanner

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat

// 原生扫码入口负责权限检查和 Intent 跳转。
object RRZUScannerNative {
  private const val PREFS_NAME = "rrzu-scanner"
  private const val SESSION_STARTED_AT = "session_started_at"
  @Volatile private var active = false

  @JvmStatic
  fun consumeAbnormalExit(context: Context): String {
    val preferences = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    // A missing key reads as 0, so "no session" and "already cleared" both return an empty string.
    val startedAt = preferences.getLong(SESSION_STARTED_AT, 0L)
    if(startedAt <= 0L){
      return ""
    }
    preferences.edit().remove(SESSION_STARTED_AT).apply()
    return startedAt.toString()
  }

  private fun markSessionStarted(context: Context) {
    context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
      .edit()
      .putLong(SESSION_STARTED_AT, System.currentTimeMillis())
      .apply()
  }

  private fun clearSession(context: Context) {
    context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
      .edit()
      .remove(SESSION_STARTED_AT)
      .apply()
  }

  @JvmStatic
  fun start(context: Context, themeColor: String, callback: (status: String, result: String) -> Unit) {
    // UI 跳转统一切回主线程。
    Handler(Looper.getMainLooper()).post {
      // 同一时间只允许打开一个扫码页面。
      if(active){
        // Returns without touching the stored timestamp or the finish callback that the open
        // scanner already registered.
        callback("fail", "扫码页面已打开")
        return@post
      }
      val hasCamera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
      if(!hasCamera){
        callback("fail", "相机权限未开启，请在系统设置中允许使用相机")
        return@post
      }
      active = true
      RRZUScannerActivity.setOnFinish { status, result ->
        active = false
        clearSession(context)
        callback(status, result)
      }
      val intent = Intent(context, RRZUScannerActivity::class.java)
      intent.putExtra("themeColor", themeColor)
      // The timestamp is written before startActivity. If the process dies while the scanner is
      // open, the finish callback never runs and the timestamp stays behind.
      markSessionStarted(context)
      try{
        context.startActivity(intent)
      }catch(e: Exception){
        // startActivity 失败时恢复会话状态；否则后续无法再次打开扫码页。
        active = false
        clearSession(context)
        RRZUScannerActivity.setOnFinish(null)
        callback("error", "扫码页面启动失败，请重试")
      }
    }
  }
}
