package io.gallero.sdk.ui_v2.document

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.GalleroSdkTerminateCondition
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.CroppingResult
import io.gallero.sdk.ui_v2.document.screen.BaseCroppingActivity

/**
 * An [android.app.Activity] that crops a document.
 *
 * This activity can be configured using the provided [CroppingConfiguration].
 * It outputs a [CroppingResult].
 */
class CroppingActivity : BaseCroppingActivity() {
    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    /**
     * A forced close ends through the cropping cancel path.
     */
    override fun forceClose() {
        onCancelCropping()
    }

    /**
     * Only the close reason from an error is forwarded, and errors leave through the cancel path.
     * The first two error arguments are dropped.
     */
    override val createView: @Composable ((CroppingConfiguration) -> Unit) = {
        CroppingView(modifier = Modifier.fillMaxSize(), it, onSucceeded = { documentUuid, pageUuid ->
            finishWithResult(documentUuid, pageUuid)
        },
            onCroppingClosed = { _, _, closeReason ->
                onCancelScanning(closeReason)
            })
    }

    companion object : BaseActivity.RtuCompanion<Result<CroppingResult>> {
        /**
         * Instantiate a new Intent that, when launched, starts a [CroppingActivity].
         * @param context The launching context.
         * @param configuration The configuration for this screen.
         *
         * @see CroppingConfiguration
         */
        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        @JvmStatic
        fun newIntent(context: Context, configuration: CroppingConfiguration) =
            newIntentInternal(context, CroppingActivity::class.java, configuration)

        /**
         * Parsing goes through ResultContract, so results from the Intent-based path and the
         * contract path are built the same way.
         */
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<CroppingResult> =
            ResultContract().parseResult(resultCode, data)

        /**
         * Force finish an instance of this Activity.
         *
         * @param context The context used to find the Activity.
         */
        @JvmStatic
        fun forceClose(context: Context) =
            BaseActivity.forceCloseInternal(context, CroppingActivity::class.java, false)
    }

    /**
     * API-safe way to launch this Activity.
     */
    class ResultContract : InternalResultContract<Result<CroppingResult>>(
        CroppingActivity::class.java
    ) {
        override fun instantiateResult(
            resultCode: Int,
            result: CroppingResult?,
            error: Result.Failure?
        ): Result<CroppingResult> {
            // Success requires both RESULT_OK and a non-null result. RESULT_OK with a null result
            // falls through to the failure branch, so callers never receive Success without a
            // value.
            return if (resultCode == RESULT_OK && result != null) {
                Result.Success(result)
            } else {
                // A failure passed in is returned as is. When there is none, for example on a
                // plain cancel, UnknownError stands in.
                error ?: Result.UnknownError("No result available")
            }
        }
    }
}
