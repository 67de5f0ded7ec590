/*
 * Hosts the check scanner UI as an Activity and returns its result to the caller. A caller builds
 * the intent through InternalResultContract or newIntentInternal, which stores the configuration
 * as a Parcelable in a Bundle. create reads that Bundle back, provides the top bar and native
 * configuration through composition locals, and shows createView. finishWithResult returns the
 * scanned check, and parseResult reads it back in the caller.
 */
package io.gallero.sdk.ui_v2.check.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerUiResult
import io.gallero.sdk.ui_v2.check.configuration.LocalCheckNativeConfiguration
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.closeReason
import io.gallero.sdk.ui_v2.common.components.GalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.common.components.LocalGalleroTopBarConfiguration

/**
 * The check scanner's Activity: it shows [createView] with the configuration of its intent and
 * returns the scanned check as "rtuResult", or the reason it closed.
 */
abstract class BaseCheckScannerActivity : BaseActivity() {
    abstract class InternalResultContract<R : Result<out CheckScannerUiResult>>(
        private val activityClass: Class<*>,
    ) : ActivityResultContract<CheckScannerScreenConfiguration, R>() {

        override fun createIntent(context: Context, input: CheckScannerScreenConfiguration): Intent =
            newIntentInternal(context, activityClass, input)

        override fun parseResult(resultCode: Int, intent: Intent?): R {
            // The check is read only on RESULT_OK; any other code, a missing intent or a missing
            // extra gives null. The close reason is read from the intent in every case, even when
            // the intent is null.
            val result = if (resultCode == RESULT_OK) intent?.getParcelableExtra<CheckScannerUiResult>("rtuResult") else null
            return instantiateResult(resultCode, result, intent.closeReason)
        }

        protected abstract fun instantiateResult(resultCode: Int, result: CheckScannerUiResult?, error: Result.Failure?): R
    }

    abstract val createView: @Composable ((CheckScannerScreenConfiguration) -> Unit)

    override fun create(savedInstanceState: Bundle?) {
        // Read before super.onCreate. A missing outer Bundle or inner parcel gives null, and the
        // content then falls back to a default CheckScannerScreenConfiguration.
        val configuration = intent.getBundleExtra("CUSTOM_CONFIGURATION")
            ?.getParcelable<CheckScannerScreenConfiguration>("CUSTOM_CONFIGURATION")

        // This calls BaseActivity's onCreate, not the override below, so it does not lead back
        // into performOnCreate.
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContent {
            // Every screen built by createView sees a top bar with a back button and a default
            // CheckNativeConfiguration, whatever configuration the intent carried.
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(showTopBar = true, showTopBarBackButton = true),
                LocalCheckNativeConfiguration provides CheckNativeConfiguration(),
            ) {
                createView(configuration ?: CheckScannerScreenConfiguration())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    /** Completes the screen with the scanned check. */
    fun finishWithResult(result: CheckScannerUiResult) {
        // The key must match the "rtuResult" that parseResult reads.
        setResult(RESULT_OK, Intent().putExtra("rtuResult", result))
        finish()
    }

    companion object {
        /**
         * The key "CUSTOM_CONFIGURATION" is used twice, for the extra and inside the Bundle, and
         * create reads both. Changing one side without the other makes create fall back to the
         * defaults.
         */
        @JvmStatic
        fun <A> newIntentInternal(context: Context, activityClass: Class<A>, configuration: CheckScannerScreenConfiguration): Intent =
            Intent(context, activityClass).putExtra(
                "CUSTOM_CONFIGURATION",
                Bundle().apply { putParcelable("CUSTOM_CONFIGURATION", configuration) },
            )
    }
}
