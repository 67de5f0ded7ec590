/*
 * Keeps one shared, mutable view id, which is -1 until assigned.
 */
package io.gallero.sdk.reactnative.models

object ActiveScannerViewHolder {
    var id: Int = -1
}
