/*
 * ImageRef is a Kotlin handle to an image kept by native code and identified only by a UUID; the
 * companion's factories load images from paths, bitmaps, NV21 or YUV planes, encoded buffers or
 * streams, and return handles built natively. A handle can take a strong reference on
 * construction, which close releases; finalize calls close if the owner never did. Serializing to
 * a string, Parcel or JSON acquires a separate serialized reference, and fromSerializedReference
 * on the reading side calls upgradeSerializedReference for that id. JSON can instead embed the
 * encoded image as base64, which is reloaded in lazy mode.
 */
package io.gallero.sdk.image

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.Result
import io.gallero.common.getOrDefault
import io.gallero.common.toMap
import io.gallero.sdk.common.ByteArrayJson
import io.gallero.sdk.common.ImageSerializationMode
import io.gallero.sdk.common.toBase64
import io.gallero.sdk.persistence.fileio.CoreStreamProvider
import io.gallero.sdk.util.log.LoggerProvider
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * A null id or the all-zero placeholder gives an empty handle; acquireStrongReference only takes
 * effect when the id is non-null.
 */
class ImageRef(uniqueId: UUID?, acquireStrongReference: Boolean) : Parcelable, AutoCloseable {

    companion object CREATOR : Parcelable.Creator<ImageRef> {
        /**
         * The parcel holds only the string from serialize, so reading it back goes through
         * deserialize and fromSerializedReference.
         */
        override fun createFromParcel(parcel: Parcel) = deserialize(parcel.readString()!!)

        override fun newArray(size: Int): Array<ImageRef?> =
            kotlin.arrayOfNulls(size)

        @JvmStatic
        private external fun acquireStrongReference(uniqueId: UUID): Boolean

        @JvmStatic
        external fun releaseStrongReference(uniqueId: UUID): Boolean

        @JvmStatic
        external fun acquireSerializedReference(uniqueId: UUID): Boolean

        @JvmStatic
        external fun upgradeSerializedReference(uniqueId: UUID): Boolean

        @JvmStatic
        private external fun clear(uniqueId: UUID)

        @JvmStatic
        external fun releaseAllImages()

        @JvmStatic
        external fun registerPlatformImageDecoders()

        @JvmStatic
        @JvmOverloads
        external fun fromPath(path: String, options: PathImageLoadOptions = PathImageLoadOptions()): ImageRef

        @JvmStatic
        @JvmOverloads
        external fun fromBitmap(bitmap: Bitmap, options: BasicImageLoadOptions = BasicImageLoadOptions()): ImageRef

        @JvmStatic
        @JvmOverloads
        external fun fromNv21(nv21: ByteArray, width: Int, height: Int, options: RawImageLoadOptions = RawImageLoadOptions()): ImageRef

        @JvmStatic
        @JvmOverloads
        fun fromYUV420(
            yPlaneBuffer: ByteBuffer, yPlaneRowStride: Int, yPlanePixelStride: Int,
            uPlaneBuffer: ByteBuffer, uPlaneRowStride: Int, uPlanePixelStride: Int,
            vPlaneBuffer: ByteBuffer, vPlaneRowStride: Int, vPlanePixelStride: Int,
            width: Int, height: Int,
            options: RawImageLoadOptions = RawImageLoadOptions()
        ): ImageRef {
            return fromYUV420Native(
                yPlaneBuffer, yPlaneRowStride, yPlanePixelStride,
                uPlaneBuffer, uPlaneRowStride, uPlanePixelStride,
                vPlaneBuffer, vPlaneRowStride, vPlanePixelStride,
                width, height, options
            )
        }

        @JvmStatic
        private external fun fromYUV420Native(
            bufferY: ByteBuffer, rowStrideY: Int, pixelStrideY: Int,
            bufferU: ByteBuffer, rowStrideU: Int, pixelStrideU: Int,
            bufferV: ByteBuffer, rowStrideV: Int, pixelStrideV: Int,
            width: Int, height: Int,
            options: RawImageLoadOptions
        ): ImageRef

        @JvmStatic
        external private fun fromEncodedDirectBuffer(encodedBuffer: ByteBuffer, options: BufferImageLoadOptions): ImageRef

        @JvmStatic
        @JvmOverloads
        fun fromEncodedBuffer(encodedBuffer: ByteBuffer, options: BufferImageLoadOptions = BufferImageLoadOptions()): ImageRef {
            // Direct buffers are handed to native code as they are, with no copy on the Kotlin
            // side.
            if (encodedBuffer.isDirect) {
                return fromEncodedDirectBuffer(encodedBuffer, options)
            }

            // A heap buffer is passed as its backing array only when the array is exactly the
            // readable range; e.g. a wrapped 100-byte array with position 10 fails this check and
            // its remaining 90 bytes are copied, which also moves the caller's position to the
            // limit.
            return if (encodedBuffer.hasArray() && encodedBuffer.arrayOffset() == 0 &&
                encodedBuffer.position() == 0 && encodedBuffer.limit() == encodedBuffer.array().size) {
                fromEncodedBuffer(encodedBuffer.array(), options)
            } else {
                // Copy the buffer contents into a plain array for the native loader
                val encodedBufferArray = ByteArray(encodedBuffer.remaining())
                encodedBuffer.get(encodedBufferArray)
                fromEncodedBuffer(encodedBufferArray, options)
            }
        }

        @JvmStatic
        @JvmOverloads
        external fun fromEncodedBuffer(encodedBuffer: ByteArray, options: BufferImageLoadOptions = BufferImageLoadOptions()): ImageRef

        /**
         * The whole stream is read into memory before decoding, and the stream is left open for
         * the caller to close.
         */
        @JvmStatic
        @JvmOverloads
        fun fromInputStream(inputStream: InputStream, options: BufferImageLoadOptions = BufferImageLoadOptions()) = fromEncodedBuffer(inputStream.readBytes(), options)

        @JvmStatic
        fun deserialize(source: String): ImageRef {
            // A malformed string makes UUID.fromString throw IllegalArgumentException; the
            // placeholder string from an empty handle produces an empty handle.
            return fromSerializedReference(UUID.fromString(source))
        }

        @JvmStatic
        fun fromSerializedReference(uniqueId: UUID): ImageRef {
            // No strong reference is acquired here; the serialized reference taken by serialize is
            // upgraded instead, and this step is skipped when init turned the placeholder id into
            // null.
            val result = ImageRef(uniqueId, false)
            if (result.uniqueId != null) {
                result.upgradeSerializedReference()
            }
            return result
        }

        @JvmStatic
        fun fromJson(source: Map<String, *>): ImageRef {
            // When both keys are present, "buffer" wins; if neither is present, getValue throws
            // NoSuchElementException, and a value that is not a String fails the cast.
            return if (source.containsKey("buffer")) {
                val imageBuffer = ByteArrayJson.fromBase64(source.getValue("buffer") as String)
                fromEncodedBuffer(imageBuffer, BufferImageLoadOptions(loadMode = BufferLoadMode.LAZY))
            } else {
                deserialize(source.getValue("uniqueId") as String)
            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(source: JSONObject): ImageRef {
            // The JSONObject is converted to a map so both overloads share one parsing path.
            return fromJson(source.toMap());
        }

        @JvmStatic
        external fun setHibernationJpegQuality(quality: Int)

        @JvmStatic
        external fun setHibernationCacheDirPath(cacheDirPath: String): Result<Unit>

        @JvmStatic
        external fun setStorageCryptingProvider(storageCryptingProvider: CoreStreamProvider): Result<Unit>

        // Placeholder ID used to serialize a reference that holds no image
        private val INVALID_UNIQUE_ID = UUID(0L, 0L)
    }

    var uniqueId: UUID? = uniqueId
        private set

    init {
        // The placeholder written by serialize for empty handles is turned back into null here, so
        // an empty handle survives a round trip.
        if (this.uniqueId == INVALID_UNIQUE_ID) {
            this.uniqueId = null
        }

        if (this.uniqueId != null && acquireStrongReference) {
            acquireStrongReference(this.uniqueId!!)
        }
    }

    /**
     * Identity is the id alone, so two handles to the same image are equal, and all closed or
     * empty handles are equal to each other.
     */
    override fun hashCode() = uniqueId.hashCode()

    override fun equals(other: Any?) = uniqueId == (other as? ImageRef)?.uniqueId

    /**
     * Requires an open handle, since a null id throws; afterwards close also drops this handle's
     * strong reference.
     */
    fun clear() {
        clear(uniqueId!!)
        close()
    }

    @JvmOverloads
    external fun encodeImage(options: EncodeImageOptions = EncodeImageOptions()): Result<ByteArray>

    private fun acquireSerializedReference() { acquireSerializedReference(uniqueId!!) }
    private fun upgradeSerializedReference() { upgradeSerializedReference(uniqueId!!) }

    /**
     * Nulling the id makes repeated close calls, including the one from finalize, do nothing.
     */
    override fun close() {
        if (uniqueId == null) return
        releaseStrongReference(uniqueId!!)
        uniqueId = null
    }

    /**
     * The log line appears only when the owner never closed the handle.
     */
    protected fun finalize() {
        if (uniqueId != null) {
            LoggerProvider.getLogger().d("GalleroSDK", "ImageRef with unique ID $uniqueId was closed by the finalizer. " +
                    "Calling ImageRef.close() as soon as the ImageRef is no longer needed may significantly reduce app memory usage.")
        }
        close()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialize())
    }

    /**
     * Each call acquires another serialized reference for a live handle; an empty handle returns
     * the placeholder without calling native code.
     */
    fun serialize(): String {
        if (uniqueId == null) {
            return INVALID_UNIQUE_ID.toString()
        }

        acquireSerializedReference()
        return uniqueId.toString()
    }

    @Throws(JSONException::class)
    fun toJson(imageSerializationMode: ImageSerializationMode): JSONObject {
        return when (imageSerializationMode) {
            ImageSerializationMode.REFERENCE -> JSONObject().apply {
                put("uniqueId", serialize())
            }
            ImageSerializationMode.BUFFER -> JSONObject().apply {
                // If encoding fails, an empty byte array is encoded instead of an exception being
                // thrown, and a failed info call stores JSON null under "imageInfo".
                put("buffer", encodeImage().getOrDefault(ByteArray(0)).toBase64())
                put("imageInfo", info().getOrNull()?.toJson() ?: JSONObject.NULL)
            }
        }
    }

    @JvmOverloads
    external fun saveImage(path: String, options: SaveImageOptions = SaveImageOptions()): Result<Unit>

    external fun hibernate(): Result<Unit>

    external fun info(): Result<ImageInfo>

    external fun toBitmap(): Result<Bitmap>
}
