/*
 * Runs rotate, resize, crop and filter operations on images through native calls held by one
 * processor instance. Each public operation is @Synchronized on the instance, so only one native
 * call per instance runs at a time, and each call is wrapped in runDisposing inherited from
 * SelfDisposable. The constructor is private, so create is the only way to get an instance. create
 * first runs native initialisation, then starts the disposing timer. disposeNative supplies
 * SelfDisposable's release hook, with its body in native code.
 */
package io.gallero.sdk.imageprocessing

import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation

class GalleroSdkImageProcessor private constructor() : SelfDisposable(), ImageProcessor {

    @Synchronized
    override fun rotate(image: ImageRef, rotation: ImageRotation): Result<ImageRef> {
        return runDisposing {
            rotateNative(image, rotation)
        }
    }

    @Synchronized
    override fun resize(image: ImageRef, size: Int): Result<ImageRef> {
        return runDisposing {
            resizeNative(image, size)
        }
    }

    @Synchronized
    override fun crop(image: ImageRef, quad: List<PointF>): Result<ImageRef> {
        return runDisposing {
            cropNative(image, quad)
        }
    }

    @Synchronized
    override fun applyFilter(image: ImageRef, filter: ParametricFilter): Result<ImageRef> {
        return runDisposing {
            applyFilterNative(image, filter)
        }
    }

    private external fun initNative(): Result<Unit>
    private external fun rotateNative(image: ImageRef, rotation: ImageRotation): Result<ImageRef>
    private external fun resizeNative(image: ImageRef, size: Int): Result<ImageRef>
    private external fun cropNative(image: ImageRef, quad: List<PointF>): Result<ImageRef>
    private external fun applyFilterNative(image: ImageRef, filter: ParametricFilter): Result<ImageRef>
    /**
     * Overrides the inherited hook; the implementation lives in the native library, not in Kotlin.
     */
    override external fun disposeNative(): Unit

    override fun init(): Result<Unit> {
        return initNative()
    }

    companion object {
        @JvmStatic
        fun create(): GalleroSdkImageProcessor {
            val processor = GalleroSdkImageProcessor()
            // getOrThrow turns a failed init Result into an exception, so create never hands back
            // a processor whose native setup failed.
            processor.init().getOrThrow()
            // The timer starts only after init succeeded, so it never runs against uninitialised
            // native state.
            processor.startDisposingTimer()
            return processor
        }
    }
}
