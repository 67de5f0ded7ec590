package io.gallero.sdk.ui_v2.creditcard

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
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerUiResult
import io.gallero.sdk.ui_v2.creditcard.screen.BaseCreditCardScannerActivity
import kotlin.jvm.JvmStatic

/**
 * Credit Card Scanner Activity is an activity made for easy use for scanning credit cards with a fully integrated
 * user interface.
 *
 * You **always** need to call it with [CreditCardScannerScreenConfiguration]!
 */
@SuppressWarnings("unused")
public class CreditCardScannerActivity : BaseCreditCardScannerActivity() {
    /**
     * Decides when this activity must close itself.
     */
    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()
    /**
     * Full-screen, non-embedded scanner. A result finishes the activity with it, and closing from
     * the UI cancels with the given failure.
     */
    override val createView:
        @Composable
        (CreditCardScannerScreenConfiguration) -> Unit =
        {
            CreditCardScannerView(
                Modifier
                    .fillMaxSize(),
                configuration = it,
                enableBackNavigation = true,
                onCreditCardScanned = { result: CreditCardScannerUiResult ->
                    finishWithResult(result)
                },
                onCreditCardScannerClosed = { result: Result.Failure ->
                    onCancelScanning(result)
                },
            )
        }

    /**
     * Ends as a cancellation carrying OperationCanceledError, so callers get a failure rather than
     * a result.
     */
    override fun forceClose() {
        onCancelScanning(Result.OperationCanceledError("Force close invoked"))
    }

    /**
     * Use this only if you have still java [android.app.Activity] based code bases.
     */
    @SuppressWarnings("unused")
    class ResultContract :
        InternalResultContract<Result<CreditCardScannerUiResult>>(CreditCardScannerActivity::class.java) {
        /**
         * Success needs both RESULT_OK and a non-null result. RESULT_OK without a result is
         * treated as a failure.
         */
        override fun instantiateResult(
            resultCode: Int,
            result: CreditCardScannerUiResult?,
            error: Result.Failure?,
        ): Result<CreditCardScannerUiResult> =
            if (Activity.RESULT_OK == resultCode && result != null) {
                Result.Success(result)
            } else {
                // The passed-in failure is kept when there is one. Otherwise the caller gets
                // UnknownError.
                error ?: Result.UnknownError("No result available")
            }
    }

    /**
     * extractResult runs through ResultContract, so intent-based callers and the result API map
     * codes and data the same way.
     */
    public companion object : BaseActivity.RtuCompanion<Result<CreditCardScannerUiResult>> {
        /**
         * This is only needed if you have still java [android.app.Activity] based code bases.
         */
        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        @JvmStatic
        public fun newIntent(
            context: Context,
            scannerConfiguration: CreditCardScannerScreenConfiguration,
        ): Intent = newIntentInternal(context, CreditCardScannerActivity::class.java, scannerConfiguration)

        /**
         * This is only needed if you have still java [android.app.Activity] based code bases.
         */
        @JvmStatic
        override fun extractResult(
            resultCode: Int,
            data: Intent?,
        ): Result<CreditCardScannerUiResult> = ResultContract().parseResult(resultCode, data)

        /**
         * This is only needed if you have still java [android.app.Activity] based code bases.
         */
        @JvmStatic
        public fun forceClose(context: Context): Unit =
            forceCloseInternal(context, CreditCardScannerActivity::class.java, false)
    }
}
