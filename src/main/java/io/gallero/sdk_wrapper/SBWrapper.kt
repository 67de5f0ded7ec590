/*
 * Holds what every wrapper operation shares: one Gson with the SDK's custom type adapters, a
 * cached thread pool for background work, and the licence check that gates each call. Operations
 * pass their work to runFunction, and failures there, like those in their background tasks, reach
 * the delegate on the main thread.
 */
package io.gallero.sdk_wrapper

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk_wrapper.document.json_helpers.SBDDocumentDataExtractorConfigurationTypeAdapter
import io.gallero.sdk_wrapper.document.json_helpers.SBDGenericEnumTypeAdapterFactory
import io.gallero.sdk_wrapper.document.json_helpers.SBDLegacyPageSizeTypeAdapter
import io.gallero.sdk_wrapper.document.json_helpers.SBDLegacyPageTypeAdapterFactory
import io.gallero.sdk_wrapper.document.json_helpers.SBDParametricFilterTypeAdapter
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.common.Result
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk_wrapper.enums.SBSDKType
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * What every wrapper operation shares: the JSON mapping, the worker threads and the licence gate.
 */
object SBWrapper {
    const val loggerTag = "GalleroSDKWrapper"

    var sdkType: SBSDKType = SBSDKType.DS

    /**
     * The adapters cover enums, the data extractor configuration, legacy page sizes and pages, and
     * ParametricFilter with all its subclasses through the hierarchy adapter.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapterFactory(SBDGenericEnumTypeAdapterFactory())
        .registerTypeAdapter(DocumentDataExtractorConfiguration::class.java, SBDDocumentDataExtractorConfigurationTypeAdapter())
        .registerTypeAdapter(Page.Size::class.java, SBDLegacyPageSizeTypeAdapter())
        .registerTypeAdapterFactory(SBDLegacyPageTypeAdapterFactory())
        .registerTypeHierarchyAdapter(ParametricFilter::class.java, SBDParametricFilterTypeAdapter())
        .create()

    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent operations are
     * not queued behind each other.
     */
    val threadPool: ExecutorService = Executors.newCachedThreadPool()

    /**
     * Runs [block] when the licence is valid; otherwise, or when [block] throws, the delegate gets
     * the failure.
     */
    fun runFunction(licenseInfo: LicenseInfo, delegate: SBResultDelegate, block: () -> Unit) {
        try {
            // An invalid licence throws, so it takes the same path to the delegate as any failure
            // of block.
            if (!licenseInfo.isValid) throw Result.InvalidLicenseError(licenseInfo.licenseStatusMessage)
            // Exceptions thrown later on other threads are not caught here; work handed to the
            // pool must report its own failures.
            block()
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }
}
