package io.gallero.sdk.ui_v2.common.activity

/** A screen that ends when the licence is invalid. */
interface Licensable {
    fun cancelWithInvalidLicense()
}
