/*
 * Lists two image layers: front and back.
 */
package io.gallero.sdk.ui_v2.document.screen.review

internal enum class ReviewImageLayer {
    Front,
    Back
}
