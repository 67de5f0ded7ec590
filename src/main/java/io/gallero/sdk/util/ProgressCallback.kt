/*
 * Reports progress as the count of pages processed so far out of the total.
 */
package io.gallero.sdk.util

fun interface ProgressCallback {
    fun onPageProcessed(processedPages: Int, totalPages: Int)
}
