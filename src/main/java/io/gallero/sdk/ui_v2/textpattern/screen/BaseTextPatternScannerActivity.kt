/*
 * Runs the text pattern scanner as an Activity launched through an ActivityResultContract.
 * createIntent packs the screen configuration into a Bundle nested under "CUSTOM_CONFIGURATION",
 * and create unpacks it and renders the subclass's createView. finishWithResult hands parseResult
 * its result under the key both of them share. Subclasses supply createView and, in their
 * contract, instantiateResult.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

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
import io.gallero.sdk.ui_v2.common.components.GalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.common.components.LocalGalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerUiResult

/** The text pattern screen's Activity: the configuration comes in the intent, the result goes back under "rtuResult". */
abstract class BaseTextPatternScannerActivity : BaseActivity() {
    abstract class InternalResultContract<R : Result<TextPatternScannerUiResult>>(
        private val activityClass: Class<*>,
    ) : ActivityResultContract<TextPatternScannerScreenConfiguration, R>() {

        override fun createIntent(context: Context, input: TextPatternScannerScreenConfiguration): Intent =
            newIntentInternal(context, activityClass, input)

        override fun parseResult(resultCode: Int, intent: Intent?): R {
            // The result is read only on RESULT_OK; any other code, a null intent or a missing
            // extra gives null.
            val result = if (resultCode == RESULT_OK) intent?.getParcelableExtra<TextPatternScannerUiResult>("rtuResult") else null
            // The failure is taken from the intent's closeReason and passed on whatever the result
            // code.
            return instantiateResult(resultCode, result, intent.closeReason)
        }

        protected abstract fun instantiateResult(resultCode: Int, result: TextPatternScannerUiResult?, error: Result.Failure?): R
    }

    abstract val createView: @Composable ((TextPatternScannerScreenConfiguration) -> Unit)

    override fun create(savedInstanceState: Bundle?) {
        // The configuration is read from the inner bundle under the same key that
        // newIntentInternal wrote. If either level is missing, the value is null and the default
        // configuration is shown below.
        val configuration = intent.getBundleExtra("CUSTOM_CONFIGURATION")
            ?.getParcelable<TextPatternScannerScreenConfiguration>("CUSTOM_CONFIGURATION")

        // The superclass onCreate is called here, since the onCreate override below does not call
        // it itself.
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContent {
            // Every composable inside createView sees a top bar configuration with the top bar and
            // its back button shown.
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(showTopBar = true, showTopBarBackButton = true),
            ) {
                createView(configuration ?: TextPatternScannerScreenConfiguration())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    /** Completes the screen with its result. */
    fun finishWithResult(result: TextPatternScannerUiResult) {
        setResult(RESULT_OK, Intent().putExtra("rtuResult", result))
        finish()
    }

    companion object {
        @JvmStatic
        fun <A> newIntentInternal(context: Context, activityClass: Class<A>, scannerConfiguration: TextPatternScannerScreenConfiguration): Intent =
            Intent(context, activityClass).putExtra(
                "CUSTOM_CONFIGURATION",
                Bundle().apply { putParcelable("CUSTOM_CONFIGURATION", scannerConfiguration) }
            )
    }
}
