/*
 * Typed options for openWechatAuth: appId is required, while scope and state default when blank,
 * and the callbacks are optional.
 */
package uts.sdk.modules.wechatOpenSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class OpenWechatAuthOptions(@JsonNotNull var appId: String, var universalLink: String? = null, var scope: String? = null, var state: String? = null, var success: ((result: WechatAuthSuccess) -> Unit)? = null, var fail: ((result: WechatOpenSdkFail) -> Unit)? = null, var complete: ((result: Any) -> Unit)? = null) : UTSObject() {
}
