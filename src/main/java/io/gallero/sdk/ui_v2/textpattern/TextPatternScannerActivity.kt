/*
 * Hosts the text pattern scanner composable in an activity and turns what the screen reports into
 * an activity result. A scanned result goes to finishWithResult, while a close from the screen or
 * a forced close goes to onCancelScanning with a failure value. The companion builds the launch
 * intent and parses returned intents through ResultContract. ResultContract yields Success only
 * for RESULT_OK with a parsed result, and otherwise the carried error or an UnknownError.
 */
package io.gallero.sdk.ui_v2.textpattern

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.GalleroSdkTerminateCondition
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerUiResult
import io.gallero.sdk.ui_v2.textpattern.screen.BaseTextPatternScannerActivity

/**
 * Ready-to-use activity that hosts the text pattern scanner screen.
 */
class TextPatternScannerActivity : BaseTextPatternScannerActivity() {

    /**
     * Both screen callbacks end in an activity result: each scanned value is passed to
     * finishWithResult, and each close value is passed to onCancelScanning.
     */
    override val createView: @Composable (TextPatternScannerScreenConfiguration) -> Unit =
        { configuration ->
            TextPatternScannerView(modifier = Modifier
                .fillMaxSize(), configuration = configuration,
                onTextPatternScanned = {
                    finishWithResult(it)
                }, onTextPatternScannerClosed = {
                    onCancelScanning(it)
                })
        }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    companion object : BaseActivity.RtuCompanion<Result<TextPatternScannerUiResult>> {

        @JvmStatic
        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        fun newIntent(
            context: Context,
            scannerConfiguration: TextPatternScannerScreenConfiguration,
        ): Intent = newIntentInternal(
            context,
            TextPatternScannerActivity::class.java,
            scannerConfiguration
        )

        // Delegates to a fresh ResultContract, so the older intent flow and the contract flow
        // parse results the same way.
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<TextPatternScannerUiResult> =
            ResultContract().parseResult(resultCode, data)

        @JvmStatic
        fun forceClose(context: Context) {
            forceCloseInternal(context, TextPatternScannerActivity::class.java, false)
        }
    }

    override fun forceClose() {
        // Sends a forced close through the same cancel path as a close from the screen, reporting
        // an OperationCanceledError.
        onCancelScanning(Result.OperationCanceledError("Force close invoked"))
    }

    class ResultContract :
        InternalResultContract<Result<TextPatternScannerUiResult>>(TextPatternScannerActivity::class.java) {
        override fun instantiateResult(
            resultCode: Int,
            result: TextPatternScannerUiResult?,
            error: Result.Failure?
        ) =
            when (resultCode) {
                // The guard needs both RESULT_OK and a parsed result. For example, RESULT_OK with
                // a null result falls to the else branch and returns the given error, or
                // UnknownError if there is none.
                RESULT_OK if result != null -> Result.Success(result)
                else -> error ?: Result.UnknownError("No result available")
            }
    }
}
