package io.gallero.sdk.ui_v2.common.activity

/** A screen that can end with no result. */
interface Cancelable {
    fun cancel()
}
