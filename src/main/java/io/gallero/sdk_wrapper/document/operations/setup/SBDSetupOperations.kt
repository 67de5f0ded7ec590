package io.gallero.sdk_wrapper.document.operations.setup

import android.app.Application
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.document.operations.license.SBDLicenseOperations
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.utils.SBStorageUtils
import java.io.File
import org.json.JSONObject

object SBDSetupOperations {

    /**
     * Initializes the SDK from the caller's options: "licenseKey", "storageBaseDirectory" (a path
     * or file URI; the app's files folder when absent), "ocrBlobsPath" (the folder of the OCR
     * language data, a path or file URI), "fileEncryptionMode" ("NONE" or absent for none) and
     * "loggingEnabled". Sends the licence's state, or the failure.
     */
    @JvmStatic
    fun initializeSdk(application: Application, options: JSONObject, resultDelegate: SBResultDelegate) {
        try {
            val base = options.optString("storageBaseDirectory").takeIf { it.isNotEmpty() }
                ?.let { File(it.removePrefix("file://")) } ?: application.filesDir
            SBStorageUtils.baseNativeStorageDirectory = File(base, SBStorageUtils.NATIVE_STORAGE_BASE_DIR)
            SBStorageUtils.baseWrapperDirectory = File(base, SBStorageUtils.WRAPPER_STORAGE_BASE_DIR)

            val initializer = GalleroSDKInitializer()
                .sdkFilesDirectory(application, SBStorageUtils.baseNativeStorageDirectory)
                .useFileEncryption(options.optString("fileEncryptionMode", "NONE") != "NONE")
                .withLogging(options.optBoolean("loggingEnabled"))
            options.optString("ocrBlobsPath").takeIf { it.isNotEmpty() }
                ?.let { initializer.ocrBlobsPath(application, it.removePrefix("file://")).prepareOCRLanguagesBlobs(true) }
            options.optString("licenseKey").takeIf { it.isNotEmpty() }?.let { initializer.license(application, it) }
            initializer.initialize(application)
            SBDWrapper.galleroSDK = GalleroSDK(application)
            SBDLicenseOperations.getLicenseInfo(resultDelegate)
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, e)
        }
    }

    /** Empties the wrapper's storage folders. */
    @JvmStatic
    fun cleanup(resultDelegate: SBResultDelegate) {
        SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        try {
            SBStorageUtils.cleanupWrapperStorage()
            SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(resultDelegate, e)
        }
    }
}
