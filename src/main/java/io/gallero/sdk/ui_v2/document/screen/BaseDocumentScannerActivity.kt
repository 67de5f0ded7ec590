/*
 * Hosts a Compose document scanning screen that is launched for a result, and reports the scanned
 * document's uuid back to the caller. newIntentInternal stores a DocumentScanningFlow in a nested
 * bundle, which create reads and passes to the subclass's createView. A KeyCodeLocalRegister is
 * shared between the composition, through LocalKeyCodeProvider, and onKeyDown, which offers each
 * key event to it before default handling. finishWithResult puts the uuid string under rtuResult
 * with RESULT_OK, and the contract's parseResult turns the code, uuid and close reason into the
 * subclass's result type.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.closeReason
import io.gallero.sdk.ui_v2.common.components.LocalGalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.KeyCodeLocalRegister
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.LocalKeyCodeProvider

@Suppress("unused", "CanBeParameter")
abstract class BaseDocumentScannerActivity : BaseActivity() {
    abstract class InternalResultContract<R : Result<Document>>(
        private val activityClass: Class<*>,
    ) : ActivityResultContract<DocumentScanningFlow, R>() {

        /**
         * Holds the application context from the last createIntent call for subclasses to use. It
         * stays null until an intent has been created.
         */
        protected var appContext: Context? = null

        override fun createIntent(context: Context, input: DocumentScanningFlow): Intent {
            appContext = context.applicationContext
            return newIntentInternal(
                context,
                activityClass,
                input,

            )
        }

        override fun parseResult(resultCode: Int, intent: Intent?): R {
            // Only a RESULT_OK close with an intent yields a uuid, and then it must be present or
            // requireNotNull throws. Any other code gives null, even if the extra exists.
            val pageDocumentUuid = if (resultCode == RESULT_OK && intent != null) {
                requireNotNull(intent.getStringExtra("rtuResult"))
            } else null

            val error = intent.closeReason
            return instantiateResult(resultCode, pageDocumentUuid, error)
        }

        protected abstract fun instantiateResult(
            resultCode: Int,
            pageDocumentUuid: String?,
            error: Result.Failure?
        ): R
    }


    abstract val createView: @Composable ((DocumentScanningFlow) -> Unit)

    /**
     * There is one instance per activity, which is provided to the composition in create and
     * queried in onKeyDown.
     */
    private val keyCodeLocalRegister = KeyCodeLocalRegister()

    override fun create(savedInstanceState: Bundle?) {

        val configuration = intent.getBundleExtra("CUSTOM_CONFIGURATION")
            ?.getParcelable<DocumentScanningFlow>("CUSTOM_CONFIGURATION")

        // Calls BaseActivity's onCreate directly rather than the override below.
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContent {
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(
                    showTopBar = true,
                    showTopBarBackButton = true
                ),
                LocalDocumentNativeConfiguration provides DocumentNativeConfiguration(),
                LocalKeyCodeProvider provides keyCodeLocalRegister
            ) {
                // Without a stored flow, for example when the intent was not built by
                // newIntentInternal, a default DocumentScanningFlow is used.
                createView(
                    (configuration)
                        ?: DocumentScanningFlow())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null) {
            // A true return from the register consumes the event. Otherwise, or when the event is
            // null, the default key handling runs.
            if (keyCodeLocalRegister.onKeyCode(event))
                return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Completes the document scanning flow with a successful result
     */
    fun finishWithResult(documentUuid: String) {
        returnSuccessResult(documentUuid)
        finish()
    }

    /**
     * Sends success result back to the launcher
     */
    private fun returnSuccessResult(documentUuid: String) {
        setResult(RESULT_OK, buildResultIntent(documentUuid))
    }


    /**
     * Builds the result intent with document data
     */
    private fun buildResultIntent(documentUuid: String): Intent {
        // The result payload is only the uuid string, which parseResult reads with getStringExtra.
        val resultData = documentUuid
        return Intent().apply {
            putExtra("rtuResult", resultData)
        }
    }

    companion object {
        @JvmStatic
        fun <A> newIntentInternal(
            context: Context,
            activityClass: Class<A>,
            scannerConfiguration: DocumentScanningFlow
        ): Intent {
            val intent = Intent(context, activityClass)
            return intent.apply {
                // Must use the same outer and inner keys that create reads, or the screen silently
                // falls back to the default flow.
                putExtra(
                    "CUSTOM_CONFIGURATION",
                    Bundle().apply {
                        putParcelable(
                            "CUSTOM_CONFIGURATION",
                            scannerConfiguration
                        )
                    }
                )
            }
        }
    }
}
