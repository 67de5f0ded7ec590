package io.gallero.sdk.analytics

/**
 * The events the SDK reports. Each read gives a new event, so its values can be set.
 */
object AnalyticsEventFactory {
    val retakeImage: AnalyticsEvent get() = AnalyticsEvent("retakeImage")
    val proceedWithImage: AnalyticsEvent get() = AnalyticsEvent("proceedWithImage")
    val scannedImageQualityResult: AnalyticsEvent get() = AnalyticsEvent("scannedImageQualityResult")
    val importedImageQualityResult: AnalyticsEvent get() = AnalyticsEvent("importedImageQualityResult")
}
