/*
 * Holds one pending WeChat authorization result in process-wide state: setCode or setError records
 * it, and consume hands it back as four strings and clears it. The app id is kept both in memory
 * and in private shared preferences, so a freshly started process can still read it.
 */
package uts.sdk.modules.wechatOpenSdk

import android.content.Context

/**
 * 存放微信授权登录的回调数据，WXEntryActivity 通过 SDK 回调将 code/state 写入这里。
 */
object WechatAuthCallbackStore {
	private const val PREFERENCES_NAME = "wechat_open_sdk"
	private const val APP_ID_KEY = "app_id"

	@JvmStatic
	var appId = ""
	private var code = ""
	private var state = ""
	private var errorCode = 0
	private var errorMessage = ""

	@JvmStatic
	fun configure(context: Context, value: String) {
		appId = value
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
			.edit()
			.putString(APP_ID_KEY, value)
			.apply()
		code = ""
		state = ""
		errorCode = 0
		errorMessage = ""
	}

	@JvmStatic
	fun getAppId(context: Context): String {
		// An empty in-memory id, such as after a process restart, triggers a reload from
		// preferences; a missing key yields an empty string.
		if (appId.isEmpty()) {
			appId = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(APP_ID_KEY, "") ?: ""
		}
		return appId
	}

	@JvmStatic
	fun setCode(value: String, callbackState: String?) {
		code = value
		state = callbackState ?: ""
		errorCode = 0
		errorMessage = ""
	}

	@JvmStatic
	fun setError(code: Int, message: String, callbackState: String?) {
		state = callbackState ?: ""
		errorCode = code
		errorMessage = message
	}

	@JvmStatic
	fun consume(): Array<String> {
		val values = arrayOf(code, state, errorCode.toString(), errorMessage)
		code = ""
		state = ""
		errorCode = 0
		errorMessage = ""
		return values
	}
}
