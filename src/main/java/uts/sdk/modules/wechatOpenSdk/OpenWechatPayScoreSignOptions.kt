package uts.sdk.modules.wechatOpenSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/** 微信 open sdk 信息的数据结构 */
open class OpenWechatPayScoreSignOptions (
    @JsonNotNull
    open var appId: String,
    @JsonNotNull
    open var `package`: String,
    open var universalLink: String? = null,
    open var miniProgramType: Number? = null,
    open var success: ((result: WechatPayScoreSignSuccess) -> Unit)? = null,
    open var fail: ((error: WechatOpenSdkFail) -> Unit)? = null,
    open var complete: ((result: Any) -> Unit)? = null,
) : UTSObject()
