/*
 * Error contract for this module, requiring errCode as a Number.
 */
package uts.sdk.modules.wechatOpenSdk

import io.dcloud.uniapp.IUniError

interface WechatOpenSdkFail : IUniError {
	override var errCode: Number
}
