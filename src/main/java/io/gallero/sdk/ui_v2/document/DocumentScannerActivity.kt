package io.gallero.sdk.ui_v2.document

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui_v2.GalleroSdkTerminateCondition
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.IForceCloseCallback
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.screen.BaseDocumentScannerActivity

import java.lang.ref.WeakReference

/**
 * Standalone activity for the document scanning flow.
 *
 * Setup:
 * **Using the latest AndroidX Activity Results API:**
 * ```
 * class SampleActivity: AppCompatActivity() {
 *     private val launcher = registerForActivityResult(DocumentScannerActivity.ResultContract()) { result -> ... }
 * }
 * ```
 *
 * **Classic Activity Result API (Deprecated)**
 * ```
 * fun startScanner() {
 *     startActivityForResult(DocumentScannerActivity.newIntent(this, DocumentScanningFlow(context)), REQUEST_CODE)
 * }
 *
 * override fun onActivityResult(requestCode, resultCode, data) {
 *     when(requestCode) {
 *         REQUEST_CODE -> { val result = DocumentScannerActivity.extractResult(resultCode, data) }
 *     }
 * }
 * ```
 */
class DocumentScannerActivity : BaseDocumentScannerActivity() {

    /**
     * This starts empty and is held weakly, so forceClose and submitCurrentResult do nothing until
     * the view registers its callback. The activity also never keeps that callback alive by
     * itself.
     */
    var forceCloseCallback: WeakReference<IForceCloseCallback> = WeakReference(null)

    /**
     * On success the scanned document's uuid is passed to finishWithResult, and ResultContract
     * later loads that document by it. Failures take the cancel path instead.
     */
    override val createView: @Composable (DocumentScanningFlow) -> Unit = {
        DocumentScannerView(
            modifier = Modifier.fillMaxSize(),
            configuration = it,
            onDocumentSubmitted = { documentUuid ->
                finishWithResult(documentUuid)
            },
            onDocumentScannerClosed = { error ->
                onCancelScanning(error)
            },
            onCloseInterfaceRegistered = { forceClose ->
                forceCloseCallback = WeakReference(forceClose)
            }
        )

    }

    /**
     * This is a no-op if no callback was registered yet or it has already been collected.
     */
    override fun forceClose() {
        forceCloseCallback.get()?.forceClose()
    }

    /**
     * This has the same no-op behaviour as forceClose when the callback reference is empty.
     */
    override fun submitCurrentResult() {
        forceCloseCallback.get()?.submitCurrentResult()
    }

    override val terminateCondition: TerminateCondition = GalleroSdkTerminateCondition()

    /**
     * Companion object for launching the DocumentScannerActivity
     */
    companion object : BaseActivity.RtuCompanion<Result<out Document>> {
        private const val TAG = "DocumentScannerActivity"

        /**
         * Creates intent to start launch DocumentScannerActivity.
         *
         * [DEPRECATED]: Activity Result API is deprecated. See [ResultContract] to migrate.
         *
         * @param context Android Context
         * @param scannerConfiguration Configuration of the [Document][io.gallero.sdk.docprocessing.Document] scanning flow
         * @return Activity Intent
         */
        @JvmStatic
        @Deprecated(
            "Migrate to new AndroidX Result API. Please see ResultContract."
        )
        fun newIntent(context: Context, scannerConfiguration: DocumentScanningFlow): Intent =
            BaseDocumentScannerActivity.newIntentInternal(
                context = context,
                activityClass = DocumentScannerActivity::class.java,
                scannerConfiguration = scannerConfiguration
            )

        /**
         * Parses the activity result into a [Document] result.
         */
        @JvmStatic
        override fun extractResult(resultCode: Int, data: Intent?): Result<Document> =
            ResultContract().parseResult(resultCode, data)

        /**
         * Force closes the DocumentScannerActivity
         */
        @JvmStatic
        fun forceClose(context: Context, keepResult: Boolean = false) =
            BaseActivity.forceCloseInternal(context, DocumentScannerActivity::class.java, keepResult)
    }

    /**
     * ActivityResultContract for [DocumentScannerActivity].
     *
     * **Example**
     * ```
     * class SampleActivity: AppCompatActivity(), ActivityResultCallback<Result<Document>> {
     *     private val launcher = registerForActivityResult(DocumentScannerActivity.ResultContract(), this)
     *
     *     override fun onActivityResult(result: Result<Document>) {
     *         // Handle the result
     *     }
     * }
     * ```
     */
    class ResultContract : InternalResultContract<Result<out Document>>(DocumentScannerActivity::class.java) {
        /**
         * Only RESULT_OK with a non-null document id loads a document, using the app context or
         * else SapSingleton.context. If no context is available or loading yields null, the elvis
         * below turns it into UnknownError.
         */
        override fun instantiateResult(resultCode: Int, result: String?, error: Result.Failure?): Result<Document> =
            if (resultCode == Activity.RESULT_OK && result != null) {
                (appContext ?: SapSingleton.context)
                    ?.let { GalleroSDK(it) }
                    ?.documentApi
                    ?.loadDocument(result)
            } else {
                // On cancel or failure, the passed error is returned as is. A null error also
                // becomes UnknownError, so callers never receive null.
                error
            } ?: Result.UnknownError("No result available")
    }

}
