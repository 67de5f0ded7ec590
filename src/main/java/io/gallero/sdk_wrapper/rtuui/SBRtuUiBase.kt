package io.gallero.sdk_wrapper.rtuui

import android.app.Activity
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import io.gallero.common.Result
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

/**
 * Launches a ready-to-use screen: starts it from an Activity with its contract's intent and
 * request code, and takes its result back through [onActivityResult], which the host calls with
 * that Activity's results. A success goes to [handleSuccessResult]; a failure or a cancel goes to
 * the delegate as an error.
 */
abstract class SBRtuUiBase<C, R>(
    protected val wrapperConfiguration: JSONObject,
    protected val delegate: SBResultDelegate,
    private val contract: ActivityResultContract<C, out Result<R>>,
    private val requestCode: Int,
) {
    abstract val configuration: C

    abstract fun handleSuccessResult(result: R)

    fun launch(activity: Activity) =
        activity.startActivityForResult(contract.createIntent(activity, configuration), requestCode)

    /** Takes the screen's result; false when [requestCode] is not this screen's. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != this.requestCode) return false
        when (val result = contract.parseResult(resultCode, data)) {
            is Result.Success -> try {
                handleSuccessResult(result.data)
            } catch (e: Exception) {
                sendError(SBWrapperError(e))
            }
            is Result.Failure -> SBResultDelegate.sendFailureOnMainThread(delegate, result)
        }
        return true
    }

    protected fun sendError(error: SBWrapperError) = SBResultDelegate.sendFailureOnMainThread(delegate, error)
}
