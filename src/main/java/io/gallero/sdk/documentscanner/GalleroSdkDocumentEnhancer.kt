/*
 * Wraps a native document straightening engine behind the DocumentEnhancer interface. Instances
 * come only from create, which runs the native init and starts the disposing timer only if that
 * init succeeds. straighten then hands the image, parameters and prior normalized corners to the
 * native side inside runDisposing, synchronized on the instance.
 */
package io.gallero.sdk.documentscanner

import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef

class GalleroSdkDocumentEnhancer private constructor() : DocumentEnhancer, SelfDisposable() {

    companion object {
        @JvmStatic
        private external fun isStraighteningModeAvailableNative(mode: DocumentStraighteningMode): Boolean

        @JvmStatic
        fun isStraighteningModeAvailable(mode: DocumentStraighteningMode): Boolean = isStraighteningModeAvailableNative(mode)

        @JvmStatic
        fun create(): Result<GalleroSdkDocumentEnhancer> {
            val enhancer = GalleroSdkDocumentEnhancer()
            val result = enhancer.init()
            // On failure the new enhancer is dropped and its disposing timer is never started.
            if (result is Result.Failure) {
                return result
            }
            enhancer.startDisposingTimer()
            return Result.Success(enhancer)
        }
    }

    private external fun initNative(): Result<Unit>
    override fun init(): Result<Unit> = initNative()

    @Synchronized
    override fun straighten(
            image: ImageRef,
            parameters: DocumentStraighteningParameters,
            priorCornersNormalized: List<PointF>
    ): Result<DocumentStraighteningResult> = runDisposing {
        straightenNative(image, parameters, priorCornersNormalized)
    }

    private external fun straightenNative(
            image: ImageRef,
            parameters: DocumentStraighteningParameters,
            priorCornersNormalized: List<PointF>
    ): Result<DocumentStraighteningResult>

    override external fun disposeNative()
}
