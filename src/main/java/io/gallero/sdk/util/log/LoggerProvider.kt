/*
 * Holds the process-wide logger, which stays silent until setLogger replaces it.
 */
package io.gallero.sdk.util.log

object LoggerProvider {

    private var logger: Logger = StubLogger()

    @JvmStatic
    fun setLogger(logger: Logger) {
        this.logger = logger
    }

    @JvmStatic
    fun getLogger(): Logger = logger
}
