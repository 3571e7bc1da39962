package uts.sdk.modules.wechatOpenSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/** 调用成功的返回值 */
open class WechatPayScoreSignSuccess (
    @JsonNotNull
    open var errMsg: String,
    @JsonNotNull
    open var launched: Boolean = false,
) : UTSObject()
