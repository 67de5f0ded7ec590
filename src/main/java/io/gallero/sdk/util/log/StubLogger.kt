/*
 * Serves as LoggerProvider's default, so logging calls do nothing until setLogger installs another
 * logger.
 */
package io.gallero.sdk.util.log

/** Logs nothing. */
class StubLogger : Logger {
    override fun d(tag: String, msg: String) {}
    override fun i(tag: String, msg: String) {}
    override fun w(tag: String, msg: String) {}
    override fun e(tag: String, msg: String) {}
    override fun logException(e: Throwable) {}
    override fun logMethod() {}
}
