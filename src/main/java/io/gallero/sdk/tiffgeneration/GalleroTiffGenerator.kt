/*
 * Writes a multi-page TIFF from images that are loaded only when their page is written, one at a
 * time. Both entry points turn their sources into loader lambdas for write. write puts the header,
 * then for each page a nine-entry directory, three bits-per-sample values and an RGB strip, each
 * directory pointing to the next. Failures of the kinds caught in write come back as Result values
 * instead of exceptions.
 */
package io.gallero.sdk.tiffgeneration

import android.graphics.Bitmap
import androidx.core.net.toFile
import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Writes baseline TIFFs: each image an uncompressed 8-bit RGB page in one strip. */
internal class GalleroTiffGenerator(private val fileIOProcessor: FileIOProcessor) : TiffGenerator {

    override fun generateToFileFromImageRefs(images: List<ImageRef>, outputFile: File, parameters: TiffGeneratorParameters): Result<Unit> =
        write(outputFile, images.map { image -> { image.toBitmap().getOrThrow() } })

    override fun generateFromDocument(document: Document, outputFile: File?, parameters: TiffGeneratorParameters): Result<Unit> =
        write(outputFile ?: document.tiffUri.toFile(), document.pages.map { page -> { fileIOProcessor.readImage(page.documentFileUri) } })

    private fun write(outputFile: File, images: List<() -> Bitmap>): Result<Unit> = try {
        // An empty list becomes InvalidArgumentError through the catch below.
        if (images.isEmpty()) throw IllegalArgumentException("No images to write")
        outputFile.parentFile?.mkdirs()
        outputFile.delete()
        outputFile.outputStream().buffered().use { output ->
            // Little-endian header, then each page's directory, its bits per sample and its strip.
            output.write(littleEndian(8) { put('I'.code.toByte()).put('I'.code.toByte()).putShort(42).putInt(8) })
            var offset = 8
            images.forEachIndexed { index, loadImage ->
                val bitmap = loadImage()
                val pixels = IntArray(bitmap.width * bitmap.height)
                bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                // A strip of odd length is padded, so that the next directory starts on a word.
                val strip = ByteArray(pixels.size * 3 + pixels.size % 2)
                // Keeps R, G and B of each ARGB pixel in that order; toByte takes the low 8 bits,
                // and alpha is dropped.
                pixels.forEachIndexed { i, pixel ->
                    strip[3 * i] = (pixel shr 16).toByte()
                    strip[3 * i + 1] = (pixel shr 8).toByte()
                    strip[3 * i + 2] = pixel.toByte()
                }
                // Offsets stay even: the header is 8 bytes, a directory plus its bits per sample
                // 120, and each strip is padded. For a 3x1 first page: directory at 8, bits per
                // sample at 122, strip at 128, strip 9 + 1 = 10 bytes, next directory at 138.
                val stripOffset = offset + DIRECTORY_SIZE + 6
                // 0 as the last page's next offset ends the chain of directories.
                val next = if (index == images.lastIndex) 0 else stripOffset + strip.size
                output.write(littleEndian(DIRECTORY_SIZE + 6) {
                    putShort(9)
                    // Three SHORT bits-per-sample values don't fit in the 4-byte value field, so
                    // tag 258 points to the six bytes put right after this directory.
                    entry(256, LONG, 1, bitmap.width); entry(257, LONG, 1, bitmap.height); entry(258, SHORT, 3, offset + DIRECTORY_SIZE)
                    entry(259, SHORT, 1, 1); entry(262, SHORT, 1, 2); entry(273, LONG, 1, stripOffset)
                    // The byte count leaves out the padding byte.
                    entry(277, SHORT, 1, 3); entry(278, LONG, 1, bitmap.height); entry(279, LONG, 1, pixels.size * 3)
                    putInt(next)
                    repeat(3) { putShort(8) }
                })
                // Only pixels and strip are used from here on, so the bitmap's memory is freed
                // before the next page is loaded.
                bitmap.recycle()
                output.write(strip)
                offset = next
            }
        }
        Result.Success.UNIT
    } catch (failure: Result.Failure) {
        // A Result.Failure thrown by an image loader, as getOrThrow does, is returned unchanged.
        failure
    } catch (e: IllegalArgumentException) {
        Result.InvalidArgumentError(e.message ?: "Invalid argument error")
    } catch (e: IOException) {
        Result.IoError(e.message ?: "IO error")
    }

    private fun littleEndian(size: Int, fill: ByteBuffer.() -> Unit): ByteArray =
        ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).apply(fill).array()

    /** A directory entry; a SHORT value stands in the low bytes of its field, as little-endian puts it. */
    private fun ByteBuffer.entry(tag: Int, type: Int, count: Int, value: Int) {
        // 12 bytes each, matching the 12 in DIRECTORY_SIZE.
        putShort(tag.toShort()).putShort(type.toShort()).putInt(count).putInt(value)
    }

    private companion object {
        const val SHORT = 3
        const val LONG = 4
        /** Nine entries, with their count and the next directory's offset. */
        const val DIRECTORY_SIZE = 2 + 9 * 12 + 4
    }
}
