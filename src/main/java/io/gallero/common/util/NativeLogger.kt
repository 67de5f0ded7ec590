package io.gallero.common.util

import io.gallero.sdk.util.log.Logger

/** The logger that native code reports through. */
object NativeLogger {

    @JvmStatic
    var logger: Logger? = null
        private set

    @JvmStatic
    fun setNativeLogger(logger: Logger) {
        this.logger = logger
    }
}
