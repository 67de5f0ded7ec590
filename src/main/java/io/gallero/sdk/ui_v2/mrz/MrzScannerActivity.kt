package io.gallero.sdk.ui_v2.mrz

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
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerUiResult
import io.gallero.sdk.ui_v2.mrz.screen.BaseMrzScannerActivity

class MrzScannerActivity : BaseMrzScannerActivity() {

    /**
     * The view's result and cancel callbacks are wired to this activity's finish and cancel paths.
     */
    override val createView: @Composable (MrzScannerScreenConfiguration) -> Unit = {
        MrzScannerView(
            modifier = Modifier.fillMaxSize(),
            configuration = it,
            onMrzScanned = ::finishWithResult,
            onMrzScannerClosed = ::onCancelScanning
        )
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    override fun forceClose() {
        // Force closing goes through the same cancel path as a user cancel, so callers see an
        // OperationCanceledError rather than a missing result.
        onCancelScanning(Result.OperationCanceledError("Force close invoked"))
    }

    /**
     * Contract to start the [MrzScannerActivity], use instead [newIntent].
     */
    class ResultContract : BaseMrzScannerActivity.InternalResultContract<Result<MrzScannerUiResult>>(
        MrzScannerActivity::class.java
    ) {
        override fun instantiateResult(resultCode: Int, result: MrzScannerUiResult?, error: Result.Failure?): Result<MrzScannerUiResult> =
            when {
                // Success needs both RESULT_OK and a non-null result. Any other combination
                // returns the supplied error, or an UnknownError when none was supplied, so
                // callers never receive null.
                resultCode == Activity.RESULT_OK && result != null -> Result.Success(result)
                else -> error ?: Result.UnknownError("No result available")
            }
    }

    /**
     * Results are parsed through the same ResultContract, so Intent-based callers get the same
     * success and failure rules as ResultContract users.
     */
    companion object : BaseActivity.RtuCompanion<Result<MrzScannerUiResult>> {

        /**
         * Creates an intent used to start the [MrzScannerActivity].
         *
         *  @param context the [Context] to start the Activity from.
         *  @param scannerConfiguration the scanner configuration.
         *  @return the [Intent] to be used to start the [MrzScannerActivity] activity.
         */
        @JvmStatic
        @Deprecated(
            message = "Migrate to new AndroidX Result API. Please see ResultContract."
        )
        fun newIntent(
            context: Context,
            scannerConfiguration: MrzScannerScreenConfiguration
        ): Intent =
            newIntentInternal(
                context,
                MrzScannerActivity::class.java,
                scannerConfiguration
            )

        /**
         * Extracts the result from the activity.
         *
         * @param resultCode the result code returned from the activity.
         * @param data the intent returned from the activity.
         * @return returns the [Result] holding the [MrzScannerUiResult], or a failure if no result is available.
         */
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<MrzScannerUiResult> =
            ResultContract().parseResult(resultCode, data)

        /**
         * Call to close [MrzScannerActivity] immediately if it is open.
         */
        @JvmStatic
        fun forceClose(context: Context) {
            forceCloseInternal(context, MrzScannerActivity::class.java, false)
        }
    }
}
