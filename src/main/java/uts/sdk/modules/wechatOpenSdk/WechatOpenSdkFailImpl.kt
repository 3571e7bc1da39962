/*
 * Builds an error whose message is looked up in WechatOpenSdkErrors by code, falling back to an
 * empty string.
 */
package uts.sdk.modules.wechatOpenSdk

import io.dcloud.uniapp.UniError

open class WechatOpenSdkFailImpl(errCode: Number) : UniError(), WechatOpenSdkFail {
	override lateinit var errCode: Number

	init {
		this.errSubject = UniErrorSubject
		this.errCode = errCode
		this.errMsg = (WechatOpenSdkErrors[errCode] as String?) ?: ""
	}
}
