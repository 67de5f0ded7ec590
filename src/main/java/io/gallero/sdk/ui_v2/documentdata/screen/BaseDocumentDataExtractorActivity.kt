/*
 * Hosts the document data extractor screen in an Activity, with configuration carried in and
 * result carried out through intents. A caller launches it through a subclass of
 * InternalResultContract, whose createIntent packs the configuration with newIntentInternal.
 * create unpacks it, sets up the Compose content and hands the configuration to the subclass's
 * createView. The screen ends through finishWithResult, and parseResult turns the returned code
 * and intent into the contract's result type.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorUiResult
import io.gallero.sdk.ui_v2.documentdata.configuration.LocalDocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.closeReason
import io.gallero.sdk.ui_v2.common.components.GalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.common.components.LocalGalleroTopBarConfiguration

/**
 * The document data extractor's Activity: it shows [createView] with the configuration of its intent and
 * returns the extracted document as "rtuResult", or the reason it closed.
 */
abstract class BaseDocumentDataExtractorActivity : BaseActivity() {
    abstract class InternalResultContract<R : Result<out DocumentDataExtractorUiResult>>(
        private val activityClass: Class<*>,
    ) : ActivityResultContract<DocumentDataExtractorScreenConfiguration, R>() {

        override fun createIntent(context: Context, input: DocumentDataExtractorScreenConfiguration): Intent =
            newIntentInternal(context, activityClass, input)

        override fun parseResult(resultCode: Int, intent: Intent?): R {
            // Only a RESULT_OK reply is searched for the extracted document under the key
            // finishWithResult uses. On any other code the result stays null, and the close reason
            // read from the intent is passed along instead.
            val result = if (resultCode == RESULT_OK) intent?.getParcelableExtra<DocumentDataExtractorUiResult>("rtuResult") else null
            return instantiateResult(resultCode, result, intent.closeReason)
        }

        protected abstract fun instantiateResult(resultCode: Int, result: DocumentDataExtractorUiResult?, error: Result.Failure?): R
    }

    abstract val createView: @Composable ((DocumentDataExtractorScreenConfiguration) -> Unit)

    override fun create(savedInstanceState: Bundle?) {
        val configuration = intent.getBundleExtra("CUSTOM_CONFIGURATION")
            ?.getParcelable<DocumentDataExtractorScreenConfiguration>("CUSTOM_CONFIGURATION")

        // super here is BaseActivity's onCreate, not the override below, so this call does not
        // re-enter performOnCreate. The configuration is read from the intent before it.
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContent {
            // A new native configuration with its default, so continuous scanning is off for
            // screens hosted here. The top bar is shown with its back button.
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(showTopBar = true, showTopBarBackButton = true),
                LocalDocumentDataExtractorNativeConfiguration provides DocumentDataExtractorNativeConfiguration(),
            ) {
                createView(configuration ?: DocumentDataExtractorScreenConfiguration())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    /** Completes the screen with the extracted document. */
    fun finishWithResult(result: DocumentDataExtractorUiResult) {
        // The result is set before finish so that the caller receives it.
        setResult(RESULT_OK, Intent().putExtra("rtuResult", result))
        finish()
    }

    companion object {
        @JvmStatic
        fun <A> newIntentInternal(context: Context, activityClass: Class<A>, configuration: DocumentDataExtractorScreenConfiguration): Intent =
            Intent(context, activityClass).putExtra(
                "CUSTOM_CONFIGURATION",
                Bundle().apply { putParcelable("CUSTOM_CONFIGURATION", configuration) },
            )
    }
}
