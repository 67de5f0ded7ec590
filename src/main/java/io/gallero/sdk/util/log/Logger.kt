package io.gallero.sdk.util.log

interface Logger {
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun w(tag: String, msg: String)
    fun e(tag: String, msg: String)
    fun logException(e: Throwable)
    /** Logs the name of the calling method. */
    fun logMethod()
}
