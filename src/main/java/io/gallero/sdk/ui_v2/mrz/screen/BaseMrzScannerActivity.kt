/*
 * Runs the MRZ scanner screen in an Activity, with configuration carried in and result carried out
 * by intents. A subclass of InternalResultContract launches it: createIntent packs the
 * configuration through newIntentInternal. create unpacks it, falls back to defaults when it is
 * absent and passes it to the subclass's createView. parseResult reads what finishWithResult set.
 * Both directions depend on the same keys being used on each side.
 */
package io.gallero.sdk.ui_v2.mrz.screen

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
import io.gallero.sdk.ui_v2.mrz.configuration.LocalMrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerUiResult

/** The MRZ screen's Activity: the configuration comes in the intent, the result goes back under "rtuResult". */
abstract class BaseMrzScannerActivity : BaseActivity() {
    abstract class InternalResultContract<R : Result<MrzScannerUiResult>>(
        private val activityClass: Class<*>,
    ) : ActivityResultContract<MrzScannerScreenConfiguration, R>() {

        override fun createIntent(context: Context, input: MrzScannerScreenConfiguration): Intent =
            newIntentInternal(context, activityClass, input)

        override fun parseResult(resultCode: Int, intent: Intent?): R {
            // Only RESULT_OK carries a result. Any other code gives null here and leaves the
            // outcome to the close reason read from the intent.
            val result = if (resultCode == RESULT_OK) intent?.getParcelableExtra<MrzScannerUiResult>("rtuResult") else null
            return instantiateResult(resultCode, result, intent.closeReason)
        }

        protected abstract fun instantiateResult(resultCode: Int, result: MrzScannerUiResult?, error: Result.Failure?): R
    }

    abstract val createView: @Composable ((MrzScannerScreenConfiguration) -> Unit)

    override fun create(savedInstanceState: Bundle?) {
        val configuration = intent.getBundleExtra("CUSTOM_CONFIGURATION")
            ?.getParcelable<MrzScannerScreenConfiguration>("CUSTOM_CONFIGURATION")

        // Calls BaseActivity's onCreate, not this class's override, so performOnCreate is not
        // re-entered.
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContent {
            // The content gets a fresh MrzNativeConfiguration and a top bar that shows its back
            // button.
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(showTopBar = true, showTopBarBackButton = true),
                LocalMrzNativeConfiguration provides MrzNativeConfiguration(),
            ) {
                createView(configuration ?: MrzScannerScreenConfiguration())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    /** Completes the screen with its result. */
    fun finishWithResult(result: MrzScannerUiResult) {
        // Set before finish so the result reaches parseResult under the same "rtuResult" key.
        setResult(RESULT_OK, Intent().putExtra("rtuResult", result))
        finish()
    }

    companion object {
        @JvmStatic
        fun <A> newIntentInternal(context: Context, activityClass: Class<A>, scannerConfiguration: MrzScannerScreenConfiguration): Intent =
            Intent(context, activityClass).putExtra(
                "CUSTOM_CONFIGURATION",
                Bundle().apply { putParcelable("CUSTOM_CONFIGURATION", scannerConfiguration) }
            )
    }
}
