/*
 * Registers activity-result launchers that pass only the data of a Result.Success to the callback,
 * so failures and cancellations never reach it, and any exception the callback throws is caught
 * and dropped.
 */
package io.gallero.sdk.ui_v2.common.activity

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import io.gallero.common.Result

fun <I, O, R : Result<O>> AppCompatActivity.registerForActivityResultOk(
    contract: ActivityResultContract<I, R>,
    callback: (O) -> Unit
): ActivityResultLauncher<I> {
    return registerForActivityResult(contract) { result ->
        if (result is Result.Success<*>) {
            try {
                // The cast to O is unchecked because O is erased at runtime, so a mismatched
                // payload fails only where the callback uses it, inside the try.
                @Suppress("UNCHECKED_CAST")
                callback(result.data as O)
            } catch (e: Throwable) {
                // Errors thrown by the callback are ignored
            }
        }
    }
}

/**
 * Same behaviour as the activity version; as with any registerForActivityResult call, it must run
 * before the fragment is started.
 */
fun <I, O, R : Result<O>> Fragment.registerForActivityResultOk(
    contract: ActivityResultContract<I, R>,
    callback: (O) -> Unit
): ActivityResultLauncher<I> {
    return registerForActivityResult(contract) { result ->
        if (result is Result.Success<*>) {
            try {
                @Suppress("UNCHECKED_CAST")
                callback(result.data as O)
            } catch (e: Throwable) {
                // Errors thrown by the callback are ignored
            }
        }
    }
}
