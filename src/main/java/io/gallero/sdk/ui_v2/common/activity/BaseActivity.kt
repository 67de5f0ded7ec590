/*
 * Base class for the RTU UI screens that handles how they shut down: each finishing method sets a
 * result code, sometimes with a failure in the intent extras, and then calls finish. In onCreate
 * it registers a LocalBroadcastManager receiver for an action made of the force-close constant
 * plus the concrete class's simple name. forceCloseInternal in the companion sends that same
 * action, so code elsewhere in the process can close or commit one screen class.
 */
package io.gallero.sdk.ui_v2.common.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.common.activity.ActivityConstants.CANCELLATION_REASON
import io.gallero.sdk.ui_v2.common.activity.ActivityConstants.RESULT_CODE_LICENSE_INVALID
import io.gallero.sdk.ui_v2.common.activity.ActivityConstants.RESULT_CODE_SDK_NOT_INITIALIZED
import io.gallero.sdk.ui_v2.common.activity.ActivityConstants.RTU_UI_ACTION_FORCE_CLOSE
import io.gallero.sdk.ui_v2.common.activity.ActivityConstants.RTU_UI_FORCE_CLOSE_KEEP_RESULT_ARG

@Suppress("PARAMETER_NAME_CHANGED_ON_OVERRIDE")
abstract class BaseActivity :
    AppCompatActivity(),
    Cancelable,
    Licensable,
    Initializable,
    IForceCloseCallback {

    /**
     * Subclass setup, reached only through performOnCreate when the terminate condition does not
     * hold.
     */
    protected abstract fun create(savedInstanceState: Bundle?)
    protected abstract val terminateCondition: TerminateCondition

    /**
     * The failure goes in as a serializable extra under CANCELLATION_REASON, and the closeReason
     * extension reads it back from the returned intent.
     */
    fun onCancelScanning(reason: Result.Failure) {
        setResult(Activity.RESULT_CANCELED, buildCancelIntent(reason))
        finish()
    }

    private fun buildCancelIntent(reason: Result.Failure): Intent =
        Intent().apply {
            putExtra(CANCELLATION_REASON, reason)
        }

    protected open fun performOnCreate(savedInstanceState: Bundle?) {
        if (terminateCondition.terminateOnCreate()) {
            // The activity still goes through super.onCreate before it finishes with the
            // not-initialized code, and it passes null so no saved state is restored.
            super.onCreate(null)
            cancelWithNotInitialized()
        } else {
            create(savedInstanceState)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBaseComponents()
    }

    private fun initBaseComponents() {
        forceCloseBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // Only the action carrying this class's simple name is handled, so a broadcast
                // aimed at another screen class is ignored.
                if (intent?.action == forceCloseActionName)
                    processForceCloseIntent(intent)
            }
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(forceCloseBroadcastReceiver, IntentFilter(forceCloseActionName))
    }

    private lateinit var forceCloseBroadcastReceiver: BroadcastReceiver

    override fun submitCurrentResult() {
        // Do nothing by default
    }

    private fun processForceCloseIntent(intent: Intent) {
        // When the keep-result extra is true, only submitCurrentResult runs, and it does nothing
        // unless a subclass overrides it; otherwise forceClose is called.
        if (intent.getBooleanExtra(RTU_UI_FORCE_CLOSE_KEEP_RESULT_ARG, false))
            submitCurrentResult()
        else
            forceClose()
    }

    /**
     * For a subclass named ScanActivity, the action is RTU_UI_ACTION_FORCE_CLOSE followed by
     * ScanActivity.
     */
    private val forceCloseActionName: String
        get() = RTU_UI_ACTION_FORCE_CLOSE + javaClass.simpleName

    override fun onDestroy() {
        if (::forceCloseBroadcastReceiver.isInitialized) {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(forceCloseBroadcastReceiver)
        }
        super.onDestroy()
    }

    override fun cancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun cancelWithInvalidLicense() {
        // 501 and 502 are custom codes distinct from RESULT_CANCELED, so the caller can tell these
        // failures from a plain cancel.
        setResult(RESULT_CODE_LICENSE_INVALID)
        finish()
    }

    override fun cancelWithNotInitialized() {
        Log.e(
            "GalleroSDK",
            "RTU UI screen is terminated because Gallero SDK is not initialized. " +
                "Please use GalleroSDKInitializer or BarcodeGalleroSDKInitializer for the first SDK initialization."
        )
        setResult(RESULT_CODE_SDK_NOT_INITIALIZED)
        finish()
    }

    /**
     * The companion to trigger the result extraction from the result intent.
     */
    interface RtuCompanion<R : Result<*>> {

        /**
         * Extracts the RTU UI result from the given result code and result intent.
         */
        fun extractResult(resultCode: Int, data: Intent?): R
    }

    companion object {
        fun <T> forceCloseInternal(
            context: Context,
            clazz: Class<T>,
            keepResult: Boolean = false
        ) {
            // clazz must be the concrete activity class, because its simple name has to match the
            // receiver's action exactly; keepResult defaults to false, which leads to forceClose.
            val intent = Intent(RTU_UI_ACTION_FORCE_CLOSE + clazz.simpleName)
            intent.putExtra(RTU_UI_FORCE_CLOSE_KEEP_RESULT_ARG, keepResult)
            intent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
