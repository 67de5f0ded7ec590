/*
 * Runs the barcode scanner screen and turns its outcome into a Result. newIntentInternal writes
 * the configuration into the intent, and writes the use case's barcode item mapper separately from
 * it. create reads both back, puts the mapper back into the use case and sets the Compose content.
 * The screen ends through finishWithResult or onCancelScanning, and parseResult, which
 * extractResult also uses, reads the activity result back.
 */
package io.gallero.sdk.ui_v2.barcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.GalleroSdkTerminateCondition
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.activity.ActivityConstants.BARCODE_ITEM_MAPPER
import io.gallero.sdk.ui_v2.common.activity.ActivityConstants.CUSTOM_CONFIGURATION
import io.gallero.sdk.ui_v2.common.activity.ActivityConstants.EXTRA_KEY_RTU_RESULT
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import io.gallero.sdk.ui_v2.common.activity.closeReason
import io.gallero.sdk.ui_v2.common.components.GalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.common.components.LocalGalleroTopBarConfiguration

/** The ready-to-use barcode screen: scans in the configuration's mode and returns the barcodes. */
class BarcodeScannerActivity : BaseActivity() {
    /**
     * Helper contract for the Activity Result API.
     */
    class ResultContract : ActivityResultContract<BarcodeScannerScreenConfiguration, Result<BarcodeScannerUiResult>>() {
        /**
         * Builds the same intent as the deprecated newIntent.
         */
        override fun createIntent(context: Context, input: BarcodeScannerScreenConfiguration): Intent =
            newIntentInternal(context, input)

        override fun parseResult(resultCode: Int, intent: Intent?): Result<BarcodeScannerUiResult> {
            // Success requires both RESULT_OK and a result; otherwise the carried failure, or
            // UnknownError when there is none.
            @Suppress("DEPRECATION")
            val result = intent?.getParcelableExtra<BarcodeScannerUiResult>(EXTRA_KEY_RTU_RESULT)
            return if (resultCode == Activity.RESULT_OK && result != null) {
                Result.Success(result)
            } else {
                intent.closeReason ?: Result.UnknownError("No result available")
            }
        }
    }

    /**
     * GalleroSdkTerminateCondition answers true while the SDK is not initialized.
     */
    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Goes to BaseActivity's performOnCreate instead of super.onCreate, which create calls
        // once the configuration has been read.
        performOnCreate(savedInstanceState)
    }

    override fun create(savedInstanceState: Bundle?) {
        // With no bundle, or no configuration in it, the default configuration is used.
        @Suppress("DEPRECATION")
        val configuration = intent.getBundleExtra(CUSTOM_CONFIGURATION)
            ?.getParcelable<BarcodeScannerScreenConfiguration>(CUSTOM_CONFIGURATION)
            ?: BarcodeScannerScreenConfiguration()
        // The mapper travels beside the configuration; it is put back into the use case's mapping.
        @Suppress("DEPRECATION")
        (intent.getSerializableExtra(BARCODE_ITEM_MAPPER) as BarcodeItemMapper?)?.let { mapper ->
            when (val useCase = configuration.useCase) {
                is SingleScanningMode -> useCase.barcodeInfoMapping.barcodeItemMapper = mapper
                is MultipleScanningMode -> useCase.barcodeInfoMapping.barcodeItemMapper = mapper
                is FindAndPickScanningMode -> Unit
            }
        }
        // Runs after the intent is read and before enableEdgeToEdge and setContent.
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // This screen always shows the top bar with its back button.
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(
                    showTopBar = true,
                    showTopBarBackButton = true
                ),
            ) {
                // remember(this) keeps the two callbacks the same across recompositions for this
                // activity. A scan finishes with the result, and a close cancels with the reason
                // it is given.
                BarcodeScannerView(
                    modifier = Modifier.fillMaxSize(),
                    configuration = configuration,
                    onBarcodeScanned = remember(this) { { finishWithResult(it) } },
                    onBarcodeScannerClosed = remember(this) { { onCancelScanning(it) } },
                )
            }
        }
    }

    /** Finishes with RESULT_OK and the result under EXTRA_KEY_RTU_RESULT. */
    private fun finishWithResult(result: BarcodeScannerUiResult) {
        // parseResult reads it back under the same key with getParcelableExtra.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_KEY_RTU_RESULT, result))
        finish()
    }

    override fun forceClose() {
        // A forced close is reported as a cancellation with OperationCanceledError.
        onCancelScanning(Result.OperationCanceledError("Force close invoked"))
    }

    companion object : BaseActivity.RtuCompanion<Result<BarcodeScannerUiResult>> {
        /**
         * Create new intent to start [BarcodeScannerActivity].
         */
        @JvmStatic
        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        fun newIntent(context: Context, scannerConfiguration: BarcodeScannerScreenConfiguration): Intent =
            newIntentInternal(context, scannerConfiguration)

        /** The configuration goes as a Parcelable in a Bundle; the use case's mapper, if any, beside it. */
        private fun newIntentInternal(context: Context, configuration: BarcodeScannerScreenConfiguration): Intent =
            Intent(context, BarcodeScannerActivity::class.java).apply {
                // The configuration is nested in a Bundle under CUSTOM_CONFIGURATION, and create
                // reads it back under the same key with getBundleExtra and getParcelable.
                putExtra(CUSTOM_CONFIGURATION, Bundle().apply { putParcelable(CUSTOM_CONFIGURATION, configuration) })
                // FindAndPickScanningMode carries no mapper, and a null mapper puts no extra, so
                // create then leaves the use case untouched. A new scanning mode needs a branch
                // both here and in create.
                when (val useCase = configuration.useCase) {
                    is SingleScanningMode -> useCase.barcodeInfoMapping.barcodeItemMapper
                    is MultipleScanningMode -> useCase.barcodeInfoMapping.barcodeItemMapper
                    is FindAndPickScanningMode -> null
                }?.let { putExtra(BARCODE_ITEM_MAPPER, it) }
            }

        /**
         * Extracts the barcode scanner result from the given Activity Result.
         */
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<BarcodeScannerUiResult> =
            ResultContract().parseResult(resultCode, data)

        @JvmStatic
        fun forceClose(context: Context) {
            forceCloseInternal(context, BarcodeScannerActivity::class.java, false)
        }
    }
}
