/*
 * Hosts the check scanner screen and reports its outcome as a typed Result. The composable view
 * hands a scanned check to finishWithResult, and user close or forced close go to onCancelScanning
 * with a failure. ResultContract turns the returned result code and payload into success or
 * failure. The deprecated intent and extractResult paths in the companion reuse that same
 * contract, so callers on either API get the same mapping.
 */
package io.gallero.sdk.ui_v2.check

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.GalleroSdkTerminateCondition
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerUiResult
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerActivity
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition

class CheckScannerActivity : BaseCheckScannerActivity() {
    /**
     * Helper contract for the Activity Result API.
     */
    class ResultContract: InternalResultContract<Result<out CheckScannerUiResult>>(CheckScannerActivity::class.java) {
        override fun instantiateResult(
            resultCode: Int,
            result: CheckScannerUiResult?,
            error: Result.Failure?
        ): Result<CheckScannerUiResult> {
            // Success needs both RESULT_OK and a non-null payload. RESULT_OK with a null result,
            // or a non-OK code with a result, both fall through to the failure branch.
            return if(resultCode == Activity.RESULT_OK && result != null) {
                Result.Success(result)
            } else {
                // A failure carried back with the result is kept as is. Only when none came back
                // is a generic UnknownError made.
                error ?: Result.UnknownError("No result available")
            }
        }
    }

    override val createView: (@Composable (CheckScannerScreenConfiguration) -> Unit) = {
        CheckScannerView(
            modifier = Modifier.fillMaxSize(),
            configuration = it,
            onCheckScanned = remember(this) { {
                finishWithResult(it)
            } }, onCheckScannerClosed = remember(this) { {
                onCancelScanning(it)
            } },
        )
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()
    override fun forceClose(){
        // A forced close takes the same cancel path as a user close, but with an
        // OperationCanceledError so callers can tell the two apart.
        onCancelScanning(Result.OperationCanceledError("Force close invoked"))
    }

    companion object : BaseActivity.RtuCompanion<Result<out CheckScannerUiResult>> {
        /**
         * Create new intent to start [CheckScannerActivity].
         *
         * @param context
         * @param scannerConfiguration The scanner configuration
         * @return An intent to start the [CheckScannerActivity].
         */
        @JvmStatic
        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        fun newIntent(context: Context, scannerConfiguration: CheckScannerScreenConfiguration): Intent {
            return newIntentInternal(
                context,
                CheckScannerActivity::class.java,
                scannerConfiguration
            )
        }

        /**
         * Extracts the check scanner result from the given Activity Result.
         *
         * @param resultCode
         * @param data
         * @return The check scanner result, or a failure. Using new [ResultContract] is recommended.
         */
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<CheckScannerUiResult> {
            // Parsing through a fresh ResultContract keeps this legacy path in step with the
            // Activity Result API mapping.
            return ResultContract().parseResult(resultCode, data)
        }

        @JvmStatic
        fun forceClose(context: Context){
            // This is the static counterpart of the instance forceClose, addressing this activity
            // by its class.
            forceCloseInternal(context, CheckScannerActivity::class.java, false)
        }
    }
}
