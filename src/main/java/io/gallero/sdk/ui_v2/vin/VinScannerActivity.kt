package io.gallero.sdk.ui_v2.vin

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.GalleroSdkTerminateCondition
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerUiResult
import io.gallero.sdk.ui_v2.vin.screen.BaseVinScannerActivity
import kotlin.jvm.JvmStatic

/**
 * Activity hosting the [VinScannerView] for a given [VinScannerScreenConfiguration].
 *
 * Can be closed from outside with [forceClose].
 */
class VinScannerActivity : BaseVinScannerActivity() {

    /**
     * The view reports back through these two callbacks: a finished scan returns its result, and a
     * cancel closes with the given reason.
     */
    override val createView: @Composable (config: VinScannerScreenConfiguration) -> Unit = {
        VinScannerView(
            modifier = Modifier.fillMaxSize(),
            configuration = it,
            onVinScanned = { result -> finishWithResult(result) },
            onVinScannerClosed = { closeReason -> onCancelScanning(closeReason) }
        )
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    override fun forceClose() {
        // Goes through the same cancel path as the user's own cancel, so callers receive an
        // OperationCanceledError with this exact message.
        onCancelScanning(Result.OperationCanceledError("Force close invoked"))
    }

    companion object : BaseActivity.RtuCompanion<Result<VinScannerUiResult>> {

        /**
         * Create a new [Intent] to launch this activity.
         *
         * @param context the source context for the [Intent].
         * @param scannerConfiguration the configuration of the new [VinScannerActivity] instance.
         *
         * @return The prepared [Intent].
         */
        @Deprecated(
            message = "Migrate to new AndroidX Result API. Please see ResultContract.",
            level = DeprecationLevel.WARNING
        )
        @JvmStatic
        fun newIntent(
            context: Context,
            scannerConfiguration: VinScannerScreenConfiguration
        ): Intent =
            BaseVinScannerActivity.newIntentInternal(context, VinScannerActivity::class.java, scannerConfiguration)

        /**
         * Use this method to get the result object on completion of the activity.
         *
         * @param resultCode the result code returned by the activity.
         * @param data the [Intent] containing the result data.
         *
         * @return the result object on completion of the activity.
         */
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<VinScannerUiResult> =
            ResultContract().parseResult(resultCode, data)

        /**
         * Force close the currently open instance if existing.
         * The opened instance is cancelled with a [Result.OperationCanceledError]
         * with the message "Force close invoked".
         *
         * @param context the source context.
         */
        @JvmStatic
        fun forceClose(context: Context): Unit =
            BaseActivity.forceCloseInternal(context, VinScannerActivity::class.java, false)
    }

    /**
     * Use this [androidx.activity.result.contract.ActivityResultContract] class to register for an activity result launch.
     */
    class ResultContract :
        BaseVinScannerActivity.InternalResultContract<Result<VinScannerUiResult>>(VinScannerActivity::class.java) {
        /**
         * Turns the raw activity outcome into a single Result for callers.
         */
        override fun instantiateResult(
            resultCode: Int,
            result: VinScannerUiResult?,
            error: Result.Failure?
        ): Result<VinScannerUiResult> {
            // Success needs both RESULT_OK and a non-null result, so RESULT_OK without a result is
            // still reported as a failure.
            return if (resultCode == Activity.RESULT_OK && result != null) {
                Result.Success(result)
            } else {
                // A supplied error wins; with neither a result nor an error the caller still gets
                // a failure, never null.
                error ?: Result.UnknownError("No result available")
            }
        }
    }

}
