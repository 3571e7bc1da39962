/* Stand-in of the uni-app x runtime (io.dcloud.uniapp), which no registry serves: the error type plug-ins report. */
package io.dcloud.uniapp

interface IUniError {
    var errSubject: String
    var errCode: Number
    var errMsg: String
}

open class UniError : Exception(), IUniError {
    override var errSubject: String = ""
    override open var errCode: Number = 0
    override var errMsg: String = ""

    override val message: String
        get() = errMsg
}
