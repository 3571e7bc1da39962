/*
 * Mirrors the pay score sign options as a UTSJSONObject, with callbacks typed as UTSCallback;
 * appId and package are lateinit and throw if read before being set.
 */
package uts.sdk.modules.wechatOpenSdk

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class OpenWechatPayScoreSignOptionsJSONObject : UTSJSONObject() {
    open lateinit var appId: String;
    open var complete: UTSCallback? = null;
    open var fail: UTSCallback? = null;
    open var miniProgramType: Number? = null;
    open lateinit var `package` : String;
    open var success: UTSCallback? = null;
    open var universalLink: String? = null;
}
