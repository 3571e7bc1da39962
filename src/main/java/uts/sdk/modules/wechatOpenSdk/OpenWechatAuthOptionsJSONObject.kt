/*
 * JSON-object form of the auth options; openWechatAuthByJs copies these fields into
 * OpenWechatAuthOptions.
 */
package uts.sdk.modules.wechatOpenSdk

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class OpenWechatAuthOptionsJSONObject: UTSJSONObject() {
    lateinit var appId: String
    var universalLink: String? = null
    var scope: String? = null
    var state: String? = null
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
    var complete: UTSCallback? = null
}
