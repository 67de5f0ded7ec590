/*
 * Hosts the document data extractor screen in an activity and returns its outcome to the caller as
 * a Result. The view's callbacks send a successful extraction to finishWithResult and a close
 * reason to onCancelScanning. forceClose takes the same cancel path with an
 * OperationCanceledError. Callers launch the activity through ResultContract or the deprecated
 * newIntent, and read the outcome with extractResult.
 */
package io.gallero.sdk.ui_v2.documentdata

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.GalleroSdkTerminateCondition
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorUiResult
import io.gallero.sdk.ui_v2.documentdata.screen.BaseDocumentDataExtractorActivity

class DocumentDataExtractorActivity : BaseDocumentDataExtractorActivity() {

    class ResultContract :
        InternalResultContract<Result<DocumentDataExtractorUiResult>>(DocumentDataExtractorActivity::class.java) {
        override fun instantiateResult(
            resultCode: Int,
            result: DocumentDataExtractorUiResult?,
            error: Result.Failure?
        ) = when {
            // A non-OK code or a missing payload yields the supplied error, or UnknownError when
            // none was passed. So RESULT_OK with a null result still ends as a failure.
            resultCode != RESULT_OK || result == null -> error ?: Result.UnknownError("No result available")
            else -> Result.Success(result)
        }
    }

    /**
     * The extracted result goes to finishWithResult, while a close reason goes to
     * onCancelScanning.
     */
    override val createView: @Composable (DocumentDataExtractorScreenConfiguration) -> Unit = { configuration ->
        DocumentDataExtractorView(
            modifier = Modifier.fillMaxSize(),
            configuration,
            onDocumentExtracted = { result ->
                finishWithResult(result)
            },
            onDocumentExtractorClosed = { closeReason ->
                onCancelScanning(closeReason)
            })
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    override fun forceClose() {
        onCancelScanning(Result.OperationCanceledError("Force close invoked"))
    }

    companion object : BaseActivity.RtuCompanion<Result<DocumentDataExtractorUiResult>> {
        @JvmStatic
        @Deprecated("Migrate to new AndroidX Result API. Please see ResultContract.")
        fun newIntent(
            context: Context,
            scannerConfiguration: DocumentDataExtractorScreenConfiguration,
        ): Intent = newIntentInternal(context, DocumentDataExtractorActivity::class.java, scannerConfiguration)

        /**
         * Builds a fresh ResultContract on each call, so parsing follows the same rules as the
         * AndroidX contract path.
         */
        @JvmStatic
        override fun extractResult(
            resultCode: Int,
            data: Intent?,
        ): Result<DocumentDataExtractorUiResult> =
            ResultContract().parseResult(resultCode, data)

        @JvmStatic
        fun forceClose(context: Context) {
            forceCloseInternal(context, DocumentDataExtractorActivity::class.java, false)
        }
    }
}
