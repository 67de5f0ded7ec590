/*
 * Shared singleton function that always returns null, the only value Nothing? allows.
 */
package io.gallero.sdk.ui_v2.common.camera

internal object GalleroComposeCameraViewNullLambda : () -> Nothing? {
    override fun invoke(): Nothing? {
        return null
    }
}
