/*
 * Receives WeChat SDK callbacks: each launch or new intent goes to an IWXAPI created with the
 * stored app id, and the response is written to WechatAuthCallbackStore before the activity
 * finishes.
 */
package uts.sdk.modules.wechatOpenSdk.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import uts.sdk.modules.wechatOpenSdk.WechatAuthCallbackStore

class WXEntryActivity : Activity(), IWXAPIEventHandler {

	private var api: IWXAPI? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		api = WXAPIFactory.createWXAPI(this, WechatAuthCallbackStore.getAppId(this), false)
		api?.handleIntent(intent, this)
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// Keeps getIntent in step with the intent that is about to be handled.
		setIntent(intent)
		api?.handleIntent(intent, this)
	}

	override fun onReq(req: BaseReq) {
		finish()
	}

	override fun onResp(resp: BaseResp) {
		val state = if (resp is SendAuth.Resp) resp.state else null
		// Only a successful SendAuth response with a non-empty code is stored as a code; every
		// other outcome is stored as an error, with a default message when errStr is null.
		if (resp.type == ConstantsAPI.COMMAND_SENDAUTH && resp is SendAuth.Resp) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrEmpty()) {
				WechatAuthCallbackStore.setCode(resp.code, state)
			} else {
				WechatAuthCallbackStore.setError(resp.errCode, resp.errStr ?: "微信授权失败", state)
			}
		} else {
			WechatAuthCallbackStore.setError(resp.errCode, resp.errStr ?: "微信授权失败", state)
		}
		finish()
	}
}
