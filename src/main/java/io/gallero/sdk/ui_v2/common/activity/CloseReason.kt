/*
 * Reads back the failure that onCancelScanning stores in a result intent, giving null for a null
 * intent, a missing extra or an extra of another type.
 */
@file:JvmName("BaseActivityKt")

package io.gallero.sdk.ui_v2.common.activity

import android.content.Intent
import android.os.Build

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.common.activity.ActivityConstants.CANCELLATION_REASON

val Intent?.closeReason: Result.Failure?
    get() {
        if (this == null) {
            return null
        }
        // API 33 added the typed lookup; older versions use the untyped call with a safe cast.
        return if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            getSerializableExtra(CANCELLATION_REASON) as? Result.Failure
        } else {
            getSerializableExtra(CANCELLATION_REASON, Result.Failure::class.java)
        }
    }
