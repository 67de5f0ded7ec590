package io.gallero.sdk

import android.app.Application
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.util.log.Logger

/**
 * T is the concrete initializer type, so the builder methods return it and calls chain without
 * casts.
 */
interface GalleroSdkInitializerCommonApi<T : SdkInitializer> {

    /**
     * Initialize GalleroSDK with parameters provided in the builder class.
     */
    fun initialize(application: Application): LicenseInfo

    /**
     * The interface to for logging internal SDK events.
     */
    fun logger(logger: Logger): T

    /**
     * Enable usage of performance hint API.
     * This setting will be applied only to the Android 12 (API level 31) or newer
     */
    fun setPerformanceHintApiEnabled(enabled: Boolean): T

    /**
     * Enables or disables SDK logging, optionally forwarding native logs to the logger.
     */
    fun withLogging(useLog: Boolean, enableNativeLogging: Boolean = false): T

}
