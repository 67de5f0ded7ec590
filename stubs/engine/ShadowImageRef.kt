/*
 * Stand-in for the native engine (see README, "Stand-ins"): ImageRef's natives, answered by the
 * image pool in ImagePool.
 */
package engine

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import io.gallero.common.Result
import io.gallero.sdk.image.BasicImageLoadOptions
import io.gallero.sdk.image.BufferImageLoadOptions
import io.gallero.sdk.image.EncodeImageOptions
import io.gallero.sdk.image.ImageInfo
import io.gallero.sdk.image.ImageOrigin
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageSource
import io.gallero.sdk.image.ImageSourceType
import io.gallero.sdk.image.PathImageLoadOptions
import io.gallero.sdk.image.RawImageLoadOptions
import io.gallero.sdk.image.SaveImageOptions
import io.gallero.sdk.image.EncodingFormat
import io.gallero.sdk.persistence.fileio.CoreStreamProvider
import java.io.File
import java.nio.ByteBuffer
import java.util.UUID
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(ImageRef::class)
class ShadowImageRef {

    @field:RealObject
    lateinit var image: ImageRef

    companion object {
        @JvmStatic @Implementation
        fun acquireStrongReference(uniqueId: UUID): Boolean = ImagePool.update(uniqueId) { it.strongReferences++ }

        @JvmStatic @Implementation
        fun releaseStrongReference(uniqueId: UUID): Boolean = ImagePool.update(uniqueId) { it.strongReferences-- }

        @JvmStatic @Implementation
        fun acquireSerializedReference(uniqueId: UUID): Boolean = ImagePool.update(uniqueId) { it.serializedReferences++ }

        @JvmStatic @Implementation
        fun upgradeSerializedReference(uniqueId: UUID): Boolean = ImagePool.update(uniqueId) {
            it.serializedReferences--
            it.strongReferences++
        }

        @JvmStatic @Implementation
        fun clear(uniqueId: UUID) = ImagePool.remove(uniqueId)

        @JvmStatic @Implementation
        fun releaseAllImages() = ImagePool.clear()

        /** BitmapFactory decodes every format the platform knows already. */
        @JvmStatic @Implementation
        fun registerPlatformImageDecoders() {}

        @JvmStatic @Implementation
        fun fromPath(path: String, options: PathImageLoadOptions): ImageRef {
            val decrypter = ImagePool.crypter(options.encryptionMode, options.decrypter).getOrThrow()
            val bitmap = ImagePool.decode(ImagePool.read(File(path), decrypter))
                ?: throw Result.InvalidDataError("Can't decode the image at $path")
            return ImagePool.add(
                ImagePool.convertColor(ImagePool.crop(bitmap, options.cropRect, options.canvasColor), options.colorConversion),
                ImageSource(ImageSourceType.FILE, path)
            )
        }

        @JvmStatic @Implementation
        fun fromBitmap(bitmap: Bitmap, options: BasicImageLoadOptions): ImageRef {
            val copy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            return ImagePool.add(ImagePool.crop(copy, options.cropRect, options.canvasColor), ImageSource(ImageSourceType.PLATFORM_IMAGE, null))
        }

        @JvmStatic @Implementation
        fun fromNv21(nv21: ByteArray, width: Int, height: Int, options: RawImageLoadOptions): ImageRef {
            val buffer = ByteBuffer.wrap(nv21)
            val chroma = width * height
            // NV21 holds the full Y plane, then V and U interleaved at half resolution.
            return fromYuv(buffer, width, 1, buffer.duplicate().position(chroma + 1) as ByteBuffer, width, 2,
                buffer.duplicate().position(chroma) as ByteBuffer, width, 2, width, height, options)
        }

        @JvmStatic @Implementation
        fun fromYUV420Native(
            bufferY: ByteBuffer, rowStrideY: Int, pixelStrideY: Int,
            bufferU: ByteBuffer, rowStrideU: Int, pixelStrideU: Int,
            bufferV: ByteBuffer, rowStrideV: Int, pixelStrideV: Int,
            width: Int, height: Int,
            options: RawImageLoadOptions
        ): ImageRef = fromYuv(bufferY, rowStrideY, pixelStrideY, bufferU, rowStrideU, pixelStrideU, bufferV, rowStrideV, pixelStrideV, width, height, options)

        @JvmStatic @Implementation
        fun fromEncodedDirectBuffer(encodedBuffer: ByteBuffer, options: BufferImageLoadOptions): ImageRef {
            val bytes = ByteArray(encodedBuffer.remaining())
            encodedBuffer.duplicate().get(bytes)
            return fromEncodedBuffer(bytes, options)
        }

        @JvmStatic @Implementation
        fun fromEncodedBuffer(encodedBuffer: ByteArray, options: BufferImageLoadOptions): ImageRef {
            val bitmap = ImagePool.decode(encodedBuffer) ?: throw Result.InvalidDataError("Can't decode the image buffer")
            return ImagePool.add(
                ImagePool.convertColor(ImagePool.crop(bitmap, options.cropRect, options.canvasColor), options.colorConversion),
                ImageSource(ImageSourceType.BUFFER, null)
            )
        }

        @JvmStatic @Implementation
        fun setHibernationJpegQuality(quality: Int) {
            ImagePool.hibernationJpegQuality = quality
        }

        @JvmStatic @Implementation
        fun setHibernationCacheDirPath(cacheDirPath: String): Result<Unit> {
            val dir = File(cacheDirPath)
            if (!dir.isDirectory && !dir.mkdirs()) return Result.IoError("Can't create $cacheDirPath")
            ImagePool.hibernationCacheDir = dir
            return Result.Success.UNIT
        }

        @JvmStatic @Implementation
        fun setStorageCryptingProvider(storageCryptingProvider: CoreStreamProvider): Result<Unit> {
            ImagePool.storageCryptingProvider = storageCryptingProvider
            return Result.Success.UNIT
        }

        private fun fromYuv(
            y: ByteBuffer, rowStrideY: Int, pixelStrideY: Int,
            u: ByteBuffer, rowStrideU: Int, pixelStrideU: Int,
            v: ByteBuffer, rowStrideV: Int, pixelStrideV: Int,
            width: Int, height: Int, options: RawImageLoadOptions
        ): ImageRef {
            val pixels = IntArray(width * height)
            for (row in 0 until height) for (column in 0 until width) {
                val luma = (y.get(y.position() + row * rowStrideY + column * pixelStrideY).toInt() and 0xFF) - 16
                val cb = (u.get(u.position() + row / 2 * rowStrideU + column / 2 * pixelStrideU).toInt() and 0xFF) - 128
                val cr = (v.get(v.position() + row / 2 * rowStrideV + column / 2 * pixelStrideV).toInt() and 0xFF) - 128
                // BT.601 limited range
                val c = 1.164f * luma
                pixels[row * width + column] = Color.rgb(
                    (c + 1.596f * cr).toInt().coerceIn(0, 255),
                    (c - 0.392f * cb - 0.813f * cr).toInt().coerceIn(0, 255),
                    (c + 2.017f * cb).toInt().coerceIn(0, 255)
                )
            }
            var bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            val flip = when (options.origin) {
                ImageOrigin.TOP_LEFT -> null
                ImageOrigin.TOP_RIGHT -> Matrix().apply { setScale(-1f, 1f) }
                ImageOrigin.BOTTOM_LEFT -> Matrix().apply { setScale(1f, -1f) }
                ImageOrigin.BOTTOM_RIGHT -> Matrix().apply { setScale(-1f, -1f) }
            }
            if (flip != null) bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false)
            bitmap = ImagePool.rotate(ImagePool.crop(bitmap, options.cropRect, options.canvasColor), options.orientation)
            return ImagePool.add(bitmap, ImageSource(ImageSourceType.CAMERA, null))
        }
    }

    @Implementation
    fun encodeImage(options: EncodeImageOptions): Result<ByteArray> = when (val bitmap = ImagePool.bitmap(image)) {
        is Result.Success -> Result.Success(ImagePool.encode(bitmap.data, options.format, options.quality))
        is Result.Failure -> bitmap
    }

    /** The format follows the file name: PNG for ".png", JPEG otherwise. */
    @Implementation
    fun saveImage(path: String, options: SaveImageOptions): Result<Unit> {
        val bitmap = when (val result = ImagePool.bitmap(image)) {
            is Result.Success -> result.data
            is Result.Failure -> return result
        }
        val encrypter = when (val result = ImagePool.crypter(options.encryptionMode, options.encrypter)) {
            is Result.Success -> result.data
            is Result.Failure -> return result
        }
        val format = if (path.endsWith(".png", ignoreCase = true)) EncodingFormat.PNG else EncodingFormat.JPEG
        return try {
            ImagePool.write(File(path), ImagePool.encode(bitmap, format, options.quality), encrypter)
            Result.Success.UNIT
        } catch (e: java.io.IOException) {
            Result.IoError(e.message ?: "Can't write $path")
        }
    }

    @Implementation
    fun hibernate(): Result<Unit> = ImagePool.hibernate(image)

    @Implementation
    fun info(): Result<ImageInfo> = when (val bitmap = ImagePool.bitmap(image)) {
        is Result.Success -> Result.Success(ImageInfo(bitmap.data.height, bitmap.data.width, bitmap.data.width * bitmap.data.height * 4))
        is Result.Failure -> bitmap
    }

    @Implementation
    fun toBitmap(): Result<Bitmap> = when (val bitmap = ImagePool.bitmap(image)) {
        is Result.Success -> Result.Success(bitmap.data.copy(Bitmap.Config.ARGB_8888, true))
        is Result.Failure -> bitmap
    }
}
