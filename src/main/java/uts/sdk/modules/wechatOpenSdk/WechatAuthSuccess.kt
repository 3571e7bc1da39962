package uts.sdk.modules.wechatOpenSdk

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/** 获取凭证的数据结构 */
open class WechatAuthSuccess (
    @JsonNotNull
    open var code: String,
) : UTSObject()
