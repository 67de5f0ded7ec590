/*
 * Stand-in for the native engine (see README, "Stand-ins"): the pool of images behind ImageRef.
 * Each image is an ARGB_8888 Bitmap keyed by UUID, with strong and serialized reference counts;
 * it is freed when both reach zero. Decoding and encoding go through BitmapFactory and
 * Bitmap.compress, encryption through the CoreStreamProvider in use.
 */
package engine

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import io.gallero.common.Result
import io.gallero.sdk.image.CanvasColor
import io.gallero.sdk.image.ColorConversion
import io.gallero.sdk.image.EncodingFormat
import io.gallero.sdk.image.EncryptionMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.image.ImageSource
import io.gallero.sdk.persistence.fileio.CoreStreamProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID

object ImagePool {

    class Entry(var bitmap: Bitmap?, val source: ImageSource?) {
        var strongReferences = 0
        var serializedReferences = 0
        var hibernationFile: File? = null
    }

    private val entries = LinkedHashMap<UUID, Entry>()

    var hibernationJpegQuality = 90
    var hibernationCacheDir = File(System.getProperty("java.io.tmpdir")!!)
    var storageCryptingProvider: CoreStreamProvider? = null
    var detailedProfiling = false

    /** Puts bitmap in the pool and returns the one strong reference to it. */
    fun add(bitmap: Bitmap, source: ImageSource? = null): ImageRef {
        val id = UUID.randomUUID()
        synchronized(this) { entries[id] = Entry(bitmap, source) }
        return ImageRef(id, true)
    }

    @Synchronized
    fun entries(): Map<UUID, Entry> = LinkedHashMap(entries)

    @Synchronized
    fun update(id: UUID, change: (Entry) -> Unit): Boolean {
        val entry = entries[id] ?: return false
        change(entry)
        if (entry.strongReferences <= 0 && entry.serializedReferences <= 0) remove(id)
        return true
    }

    @Synchronized
    fun remove(id: UUID) {
        entries.remove(id)?.hibernationFile?.delete()
    }

    @Synchronized
    fun clear() {
        entries.keys.toList().forEach { remove(it) }
    }

    /** The pixels of image, read back from the hibernation file when it was hibernated. */
    @Synchronized
    fun bitmap(image: ImageRef): Result<Bitmap> {
        val entry = image.uniqueId?.let { entries[it] } ?: return Result.InvalidImageRefError("The image was released")
        entry.bitmap?.let { return Result.Success(it) }
        val file = entry.hibernationFile!!
        val bytes = storageCryptingProvider?.openFileInputStream(file)?.use { it.readBytes() } ?: file.readBytes()
        return decode(bytes)?.let {
            entry.bitmap = it
            entry.hibernationFile = null
            file.delete()
            Result.Success(it)
        } ?: Result.IoError("Can't read the hibernated image")
    }

    /** Writes image to its hibernation file, as JPEG, and frees its pixels. */
    @Synchronized
    fun hibernate(image: ImageRef): Result<Unit> {
        val bitmap = when (val result = bitmap(image)) {
            is Result.Success -> result.data
            is Result.Failure -> return result
        }
        val file = File(hibernationCacheDir, "${image.uniqueId}.jpg")
        write(file, encode(bitmap, EncodingFormat.JPEG, hibernationJpegQuality), storageCryptingProvider)
        entries[image.uniqueId]!!.apply {
            hibernationFile = file
            this.bitmap = null
        }
        return Result.Success.UNIT
    }

    fun decode(bytes: ByteArray): Bitmap? =
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
            inMutable = true
        })

    fun encode(bitmap: Bitmap, format: EncodingFormat, quality: Int): ByteArray = ByteArrayOutputStream().also {
        val compressFormat = if (format == EncodingFormat.PNG) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        bitmap.compress(compressFormat, if (quality < 0) 90 else quality, it)
    }.toByteArray()

    /**
     * The provider that encrypts or decrypts a file in this mode: the given one or, for AUTO and
     * REQUIRED, the storage provider; REQUIRED without any fails.
     */
    fun crypter(mode: EncryptionMode, given: CoreStreamProvider?): Result<CoreStreamProvider?> = when (mode) {
        EncryptionMode.DISABLED -> Result.Success(null)
        EncryptionMode.AUTO -> Result.Success(given ?: storageCryptingProvider)
        EncryptionMode.REQUIRED -> (given ?: storageCryptingProvider)?.let { Result.Success(it) }
            ?: Result.InvalidArgumentError("Encryption is required and no encrypter is set")
    }

    fun read(file: File, crypter: CoreStreamProvider?): ByteArray =
        crypter?.openFileInputStream(file)?.use { it.readBytes() } ?: file.readBytes()

    fun write(file: File, bytes: ByteArray, crypter: CoreStreamProvider?) {
        file.parentFile?.mkdirs()
        (crypter?.openFileOutputStream(file) ?: file.outputStream()).use { it.write(bytes) }
    }

    /**
     * The part of bitmap inside cropRect (all of it when cropRect is empty); what lies outside
     * the image is filled with the canvas colour.
     */
    fun crop(bitmap: Bitmap, cropRect: Rect, canvasColor: CanvasColor): Bitmap {
        if (cropRect.isEmpty) return bitmap
        val result = Bitmap.createBitmap(cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(if (canvasColor == CanvasColor.BLACK) Color.BLACK else Color.WHITE)
        canvas.drawBitmap(bitmap, -cropRect.left.toFloat(), -cropRect.top.toFloat(), null)
        return result
    }

    fun convertColor(bitmap: Bitmap, colorConversion: ColorConversion): Bitmap {
        if (colorConversion != ColorConversion.GRAY) return bitmap
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) }) }
        Canvas(result).drawBitmap(bitmap, 0f, 0f, paint)
        return result
    }

    fun rotate(bitmap: Bitmap, rotation: ImageRotation): Bitmap {
        val degrees = when (rotation) {
            ImageRotation.NONE -> return bitmap
            ImageRotation.CLOCKWISE_90 -> 90f
            ImageRotation.CLOCKWISE_180 -> 180f
            ImageRotation.COUNTERCLOCKWISE_90 -> 270f
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { setRotate(degrees) }, true)
    }
}
