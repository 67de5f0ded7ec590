package io.gallero.sdk.ui_v2.common.activity

/** A screen that ends when the SDK is not initialized. */
interface Initializable {
    fun cancelWithNotInitialized()
}
