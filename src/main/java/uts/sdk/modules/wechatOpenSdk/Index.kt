/*
 * Exposes two WeChat OpenSDK entry points for Android: one opens the pay-score plan business view,
 * the other starts a login authorization and reports the returned code. Both check their options,
 * get a cached, registered IWXAPI from getWechatApi, check that WeChat is installed and supports
 * the call, then send a request. Both finish through helpers that call fail or success and then
 * complete with the same result object. Module-level state holds the API instance, the app id it
 * was registered with, and a flag that allows only one authorization at a time.
 */
package uts.sdk.modules.wechatOpenSdk

import android.content.Context

import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.encodeURIComponent
import io.dcloud.uts.toString

import java.security.SecureRandom

val UniErrorSubject: String = "wechat-open-sdk";

/**
 * Error codes passed to WechatOpenSdkFailImpl; WechatOpenSdkErrors maps each one to its message.
 */
val INVALID_PARAMETERS: Number = 9010001;
val WECHAT_NOT_INSTALLED: Number = 9010002;
val WECHAT_API_NOT_SUPPORTED: Number = 9010003;
val SEND_REQUEST_FAILED: Number = 9010004;
val PLATFORM_NOT_SUPPORTED: Number = 9010005;
val WECHAT_AUTH_CANCELLED: Number = 9010006;
val AUTH_IN_PROGRESS: Number = 9010007;
val AUTH_CALLBACK_INVALID: Number = 9010008;

val WECHAT_PAY_SCORE_PLAN_BUSINESS_TYPE: String = "wxpayScorePlan";

val WechatOpenSdkErrors: Map<Number, String> = Map(_uA(
	_uA<Any>(INVALID_PARAMETERS, "invalid parameters"),
	_uA<Any>(WECHAT_NOT_INSTALLED, "wechat is not installed"),
	_uA<Any>(WECHAT_API_NOT_SUPPORTED, "wechat api is not supported"),
	_uA<Any>(SEND_REQUEST_FAILED, "send request failed"),
	_uA<Any>(PLATFORM_NOT_SUPPORTED, "current platform is not supported"),
	_uA<Any>(WECHAT_AUTH_CANCELLED, "wechat authorization cancelled"),
	_uA<Any>(AUTH_IN_PROGRESS, "wechat authorization is already in progress"),
	_uA<Any>(AUTH_CALLBACK_INVALID, "wechat authorization callback is invalid")
));

/**
 * Shared by both entry points; wechatApi is only ever replaced together with registeredAppId, so
 * the two stay in step.
 */
var wechatApi: IWXAPI? = null;
var registeredAppId: String = "";
var authInProgress: Boolean = false;

fun isRegistered(appId: String): Boolean {
	return registeredAppId == appId;
}

fun markRegistered(appId: String) {
	registeredAppId = appId;
}

/**
 * Does not touch authInProgress; the auth flow must use failAuth so that the flag is cleared.
 */
fun fail(options: OpenWechatPayScoreSignOptions, errCode: Number) {
	val result = WechatOpenSdkFailImpl(errCode);
	options.fail?.invoke(result);
	options.complete?.invoke(result);
}

fun succeed(options: OpenWechatPayScoreSignOptions) {
	val result = WechatPayScoreSignSuccess("openWechatPayScoreSign:ok", true);
	options.success?.invoke(result);
	options.complete?.invoke(result);
}

/**
 * Clears authInProgress first, so the callbacks may start a new authorization right away. A call
 * refused before it starts (endsAuth false) leaves a pending authorization's flag as it is.
 */
fun failAuth(options: OpenWechatAuthOptions, errCode: Number, endsAuth: Boolean = true) {
	if (endsAuth) {
		authInProgress = false;
	}
	val result = WechatOpenSdkFailImpl(errCode);
	options.fail?.invoke(result);
	options.complete?.invoke(result);
}

fun succeedAuth(options: OpenWechatAuthOptions, code: String) {
	authInProgress = false;
	val result = WechatAuthSuccess(code);
	options.success?.invoke(result);
	options.complete?.invoke(result);
}

/**
 * Creates and registers a new API when none is cached or the app id changed. If registration fails
 * it returns null and keeps the previous cache. Example: a call with "a" then one with "b"
 * registers twice, and a second "b" call reuses the cached one.
 */
fun getWechatApi(appId: String): IWXAPI? {
	val context = UTSAndroid.getAppContext() ?: return null;
	if (wechatApi == null || !isRegistered(appId)) {
		val api = WXAPIFactory.createWXAPI(context, appId, false);
		if (api == null || !api.registerApp(appId)) {
			return null;
		}
		wechatApi = api;
		markRegistered(appId);
	}
	return wechatApi;
}

fun buildScorePlanQuery(packageValue: String): String {
	val query = "package=" + (encodeURIComponent(packageValue) ?: "");
	return query;
}

/**
 * Example: type 2 yields {"miniProgramType":2}; null yields null, which the caller turns into an
 * empty extInfo.
 */
fun buildMiniProgramExtInfo(miniProgramType: Number?): String? {
	if (miniProgramType == null) {
		return null;
	}
	return "{\"miniProgramType\":" + miniProgramType.toString(10) + "}";
}

/**
 * Joins the current time in milliseconds with a random number from 0 to 999999.
 */
fun createWechatAuthState(): String {
	return "acme_wechat_" + Date.now().toString(10) + "_" + SecureRandom().nextInt(1000000).toString();
}

/**
 * Only "-2" and "-4" get their own codes; every other non-"0" code becomes SEND_REQUEST_FAILED.
 */
fun mapAuthErrorCode(errorCode: String): Number {
	if (errorCode == "-2") {
		return WECHAT_AUTH_CANCELLED;
	}
	if (errorCode == "-4") {
		return AUTH_CALLBACK_INVALID;
	}
	return SEND_REQUEST_FAILED;
}

/**
 * Checks run in a fixed order, so the first failing check decides the reported code. Blank appId
 * or package is rejected before any SDK call.
 */
val openWechatPayScoreSign: (options: OpenWechatPayScoreSignOptions) -> Unit = openWechatPayScoreSign@{ options -> 
	if (options.appId.trim().isEmpty() || options.`package`.trim().isEmpty()) {
		fail(options, INVALID_PARAMETERS);
		return@openWechatPayScoreSign ;
	}
	val api = getWechatApi(options.appId);
	if (api == null) {
		fail(options, PLATFORM_NOT_SUPPORTED);
		return@openWechatPayScoreSign ;
	}
	if (!api.isWXAppInstalled()) {
		fail(options, WECHAT_NOT_INSTALLED);
		return@openWechatPayScoreSign ;
	}
	// Rejects WeChat versions too old to open a business view.
	if (api.getWXAppSupportAPI() < Build.OPEN_BUSINESS_VIEW_SDK_INT) {
		fail(options, WECHAT_API_NOT_SUPPORTED);
		return@openWechatPayScoreSign ;
	}
	val req = WXOpenBusinessView.Req();
	req.businessType = WECHAT_PAY_SCORE_PLAN_BUSINESS_TYPE;
	req.query = buildScorePlanQuery(options.`package`);
	req.extInfo = buildMiniProgramExtInfo(options.miniProgramType) ?: "";
	if (!api.sendReq(req)) {
		fail(options, SEND_REQUEST_FAILED);
		return@openWechatPayScoreSign ;
	}
	// Success here only means sendReq accepted the request, not that the user completed the plan.
	succeed(options);
};

/**
 * The result arrives on a later activity resume, not from sendReq, so success and fail are
 * delivered asynchronously.
 */
val openWechatAuth: (options: OpenWechatAuthOptions) -> Unit = openWechatAuth@{ options -> 
	if (options.appId.trim().isEmpty()) {
		failAuth(options, INVALID_PARAMETERS, false);
		return@openWechatAuth ;
	}
	if (authInProgress) {
		failAuth(options, AUTH_IN_PROGRESS, false);
		return@openWechatAuth ;
	}
	val api = getWechatApi(options.appId);
	if (api == null) {
		failAuth(options, PLATFORM_NOT_SUPPORTED);
		return@openWechatAuth ;
	}
	if (!api.isWXAppInstalled()) {
		failAuth(options, WECHAT_NOT_INSTALLED);
		return@openWechatAuth ;
	}
	if (api.getWXAppSupportAPI() <= 0) {
		failAuth(options, WECHAT_API_NOT_SUPPORTED);
		return@openWechatAuth ;
	}
	// A missing or blank scope or state falls back to a default; the chosen state is kept so the
	// callback can be checked against it.
	val scope = if (options.scope != null && options.scope!!.trim().length != 0) options.scope!! else "snsapi_userinfo";
	val state = if (options.state != null && options.state!!.trim().length != 0) options.state!! else createWechatAuthState();
	val req = SendAuth.Req();
	req.scope = scope;
	req.state = state;
	// Set only after all checks pass; each later outcome goes through failAuth or succeedAuth,
	// which clear it.
	authInProgress = true;
	val context = UTSAndroid.getAppContext() as Context;
	WechatAuthCallbackStore.configure(context, options.appId);
	// lateinit lets the lambda refer to itself so it can unregister itself.
	lateinit var onResume: () -> Unit;
	onResume = onResume@{
		var result = WechatAuthCallbackStore.consume();
		// An empty code, error "0" and an empty fourth field mean nothing was stored yet. Resumes
		// that are not caused by WeChat are ignored this way.
		val hasCallback = !(result[0].isEmpty() && result[2] == "0" && result[3].isEmpty());
		// nothing recorded yet, keep listening for the next resume
		if (!hasCallback) {
			return@onResume ;
		}
		// Removed before reporting, so one callback is handled at most once.
		UTSAndroid.offAppActivityResume(onResume);
		if (result[2] != "0") {
			failAuth(options, mapAuthErrorCode(result[2]));
			return@onResume ;
		}
		// A state that differs from the one sent, or an empty code, is treated as an invalid
		// callback.
		if (result[1] != state || result[0].isEmpty()) {
			failAuth(options, AUTH_CALLBACK_INVALID);
			return@onResume ;
		}
		succeedAuth(options, result[0]);
	}
	// Registered before sendReq so that a resume after WeChat returns is always seen.
	UTSAndroid.onAppActivityResume(onResume);
	// If sending fails, no resume will carry a result, so the listener is removed at once.
	if (!api.sendReq(req)) {
		UTSAndroid.offAppActivityResume(onResume);
		failAuth(options, SEND_REQUEST_FAILED);
	}
};

/**
 * Wraps each UTSCallback in a lambda so the JSON-object form runs the same checks and flow.
 */
fun openWechatPayScoreSignByJs(options: OpenWechatPayScoreSignOptionsJSONObject) {
	openWechatPayScoreSign(OpenWechatPayScoreSignOptions(options.appId, options.`package`, options.universalLink, options.miniProgramType, { result ->
		options.success?.invoke(result);
	}, { result ->
		options.fail?.invoke(result);
	}, { result ->
		options.complete?.invoke(result);
	}));
}

fun openWechatAuthByJs(options: OpenWechatAuthOptionsJSONObject) {
	openWechatAuth(OpenWechatAuthOptions(options.appId, options.universalLink, options.scope, options.state, { result ->
		options.success?.invoke(result);
	}, { result ->
		options.fail?.invoke(result);
	}, { result ->
		options.complete?.invoke(result);
	}));
}
