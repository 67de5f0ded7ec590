/*
 * Exposes whether a long-running operation has been canceled, for it to check.
 */
package io.gallero.sdk.util

interface LongOperationCancelCallback {
    val isCanceled: Boolean
}
