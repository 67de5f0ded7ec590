package io.gallero.sdk.ui_v2.creditcard.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerUiResult
import io.gallero.sdk.ui_v2.creditcard.configuration.LocalCreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.common.activity.BaseActivity
import io.gallero.sdk.ui_v2.common.activity.closeReason
import io.gallero.sdk.ui_v2.common.components.GalleroTopBarConfiguration
import io.gallero.sdk.ui_v2.common.components.LocalGalleroTopBarConfiguration

/**
 * The credit card scanner's Activity: it shows [createView] with the configuration of its intent and
 * returns the scanned card as "rtuResult", or the reason it closed.
 */
abstract class BaseCreditCardScannerActivity : BaseActivity() {
    abstract class InternalResultContract<R : Result<out CreditCardScannerUiResult>>(
        private val activityClass: Class<*>,
    ) : ActivityResultContract<CreditCardScannerScreenConfiguration, R>() {

        override fun createIntent(context: Context, input: CreditCardScannerScreenConfiguration): Intent =
            newIntentInternal(context, activityClass, input)

        override fun parseResult(resultCode: Int, intent: Intent?): R {
            val result = if (resultCode == RESULT_OK) intent?.getParcelableExtra<CreditCardScannerUiResult>("rtuResult") else null
            return instantiateResult(resultCode, result, intent.closeReason)
        }

        protected abstract fun instantiateResult(resultCode: Int, result: CreditCardScannerUiResult?, error: Result.Failure?): R
    }

    abstract val createView: @Composable ((CreditCardScannerScreenConfiguration) -> Unit)

    override fun create(savedInstanceState: Bundle?) {
        val configuration = intent.getBundleExtra("CUSTOM_CONFIGURATION")
            ?.getParcelable<CreditCardScannerScreenConfiguration>("CUSTOM_CONFIGURATION")

        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContent {
            CompositionLocalProvider(
                LocalGalleroTopBarConfiguration provides GalleroTopBarConfiguration(showTopBar = true, showTopBarBackButton = true),
                LocalCreditCardNativeConfiguration provides CreditCardNativeConfiguration(),
            ) {
                createView(configuration ?: CreditCardScannerScreenConfiguration())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        performOnCreate(savedInstanceState)
    }

    /** Completes the screen with the scanned card. */
    fun finishWithResult(result: CreditCardScannerUiResult) {
        setResult(RESULT_OK, Intent().putExtra("rtuResult", result))
        finish()
    }

    companion object {
        @JvmStatic
        fun <A> newIntentInternal(context: Context, activityClass: Class<A>, configuration: CreditCardScannerScreenConfiguration): Intent =
            Intent(context, activityClass).putExtra(
                "CUSTOM_CONFIGURATION",
                Bundle().apply { putParcelable("CUSTOM_CONFIGURATION", configuration) },
            )
    }
}
