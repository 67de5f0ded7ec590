/*
 * Hosts a Compose cropping screen that is launched for a result, and turns its outcome back into a
 * typed result for the caller. The launcher's InternalResultContract packs a CroppingConfiguration
 * into the intent through newIntentInternal. create unpacks it and hands it to the subclass's
 * createView. The screen ends through one of the finish or cancel methods, each of which sets a
 * result code, and sometimes a CroppingResult under the rtuResult key, before calling finish.
 * parseResult then reads that code and extra and lets the subclass build the result object.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.closeReason
import io.gallero.sdk.ui_v2.common.components.LocalGalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.CroppingResult
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentNativeConfiguration

@Suppress("unused")
abstract class BaseCroppingActivity : BaseActivity() {

    interface AutoCancellableResult {
        fun isAutoCancelledByTimeout(): Boolean
    }

    /**
     * Subclasses supply the concrete activity class and decide in instantiateResult how the result
     * code, payload and error map to R.
     */
    abstract class InternalResultContract<R : Result<CroppingResult>>(
        private val activityClass: Class<*>,
    ) : ActivityResultContract<CroppingConfiguration, R>() {

        override fun createIntent(
            context: Context,
            input: CroppingConfiguration
        ): Intent = newIntentInternal(context, activityClass, input)

        override fun parseResult(resultCode: Int, intent: Intent?): R {
            // A successful close must carry a CroppingResult, and requireNotNull throws if it is
            // missing. Other codes read it as optional. So an error from finishWithError, sent as
            // RESULT_CANCELED with an errorMessage, still reaches instantiateResult, while a plain
            // cancel yields null.
            val result: CroppingResult? = if (resultCode == RESULT_OK && intent != null) {
                requireNotNull(intent.getParcelableExtra("rtuResult"))
            } else {
                intent?.getParcelableExtra("rtuResult")
            }

            val error = intent.closeReason
            return instantiateResult(resultCode, result, error)
        }

        protected abstract fun instantiateResult(
            resultCode: Int,
            result: CroppingResult?,
            error: Result.Failure?
        ): R
    }

    /**
     * Receives the configuration from the intent, or a default one, inside the top-bar and
     * native-configuration providers set up in create.
     */
    abstract val createView: @Composable ((CroppingConfiguration) -> Unit)

    override fun create(savedInstanceState: Bundle?) {
        // Reads the two-level bundle written by newIntentInternal, where both levels use the key
        // CUSTOM_CONFIGURATION. A missing extra leaves null, and the code below then falls back to
        // a default configuration.
        val configuration = intent.getBundleExtra("CUSTOM_CONFIGURATION")
            ?.getParcelable<CroppingConfiguration>("CUSTOM_CONFIGURATION")

        // This calls BaseActivity's onCreate directly, not the override in this class.
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContent {
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(
                    showTopBar = true,
                    showTopBarBackButton = true
                ),
                LocalDocumentNativeConfiguration provides DocumentNativeConfiguration()
            ) {
                createView(
                    configuration ?: CroppingConfiguration()
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    /**
     * Callback invoked when cropping is canceled
     */
    fun onCancelCropping() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Callback invoked when cropping is cancelled due to invalid license
     */
    fun onCancelCroppingLicenseInvalid() {
        // Uses the custom result code 501 rather than RESULT_CANCELED, so instantiateResult can
        // tell this case apart from a user cancel.
        setResult(501)
        finish()
    }

    /**
     * Completes the cropping flow with a successful result
     * Automatically sets the result and finishes the activity
     */
    fun finishWithResult(documentUuid: String, pageUuid: String) {
        returnSuccessResult(documentUuid, pageUuid)
        finish()
    }

    /**
     * Completes the cropping flow with an error result
     * Automatically sets the result and finishes the activity
     */
    fun finishWithError(documentUuid: String, pageUuid: String, errorMessage: String) {
        returnErrorResult(documentUuid, pageUuid, errorMessage)
        finish()
    }

    /**
     * Sends success result back to the launcher
     */
    private fun returnSuccessResult(documentUuid: String, pageUuid: String) {
        setResult(Activity.RESULT_OK, buildResultIntent(documentUuid, pageUuid))
    }

    /**
     * Sends error result back to the launcher
     */
    private fun returnErrorResult(documentUuid: String, pageUuid: String, errorMessage: String) {
        setResult(
            Activity.RESULT_CANCELED,
            buildResultIntent(documentUuid, pageUuid, errorMessage)
        )
    }

    /**
     * Builds the result intent with cropping data
     */
    private fun buildResultIntent(
        documentUuid: String,
        pageUuid: String,
        errorMessage: String? = null
    ): Intent {
        // errorMessage stays null on success, and a non-null value marks the error path.
        val resultData = CroppingResult(
            documentUuid = documentUuid,
            pageUuid = pageUuid,
            errorMessage = errorMessage
        )

        return Intent().apply {
            putExtra(
                "rtuResult",
                resultData
            )
        }
    }

    companion object {
        @JvmStatic
        fun <A> newIntentInternal(
            context: Context,
            activityClass: Class<A>,
            configuration : CroppingConfiguration
        ): Intent = Intent(context, activityClass).apply {
            // The configuration is wrapped in its own Bundle rather than put directly on the
            // intent, so create must read it back through the same keys.
            putExtra(
                "CUSTOM_CONFIGURATION", Bundle().apply {
                putParcelable("CUSTOM_CONFIGURATION", configuration)
            })
        }
    }
}
