package io.gallero.sdk.tiffgeneration

import android.graphics.Bitmap
import androidx.core.net.toFile
import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam

/** Hands the encoding on to the TIFF writer of javax.imageio. */
internal class GalleroTiffGenerator(private val fileIOProcessor: FileIOProcessor) : TiffGenerator {

    override fun generateToFileFromImageRefs(images: List<ImageRef>, outputFile: File, parameters: TiffGeneratorParameters): Result<Unit> =
        write(outputFile, images.map { image -> { image.toBitmap().getOrThrow() } })

    override fun generateFromDocument(document: Document, outputFile: File?, parameters: TiffGeneratorParameters): Result<Unit> =
        write(outputFile ?: document.tiffUri.toFile(), document.pages.map { page -> { fileIOProcessor.readImage(page.documentFileUri) } })

    private fun write(outputFile: File, images: List<() -> Bitmap>): Result<Unit> = try {
        if (images.isEmpty()) throw IllegalArgumentException("No images to write")
        outputFile.parentFile?.mkdirs()
        outputFile.delete()
        val writer = ImageIO.getImageWritersByFormatName("tiff").next()
        try { ImageIO.createImageOutputStream(outputFile).use { output ->
            writer.output = output
            val param = writer.defaultWriteParam.apply {
                compressionMode = ImageWriteParam.MODE_EXPLICIT
                compressionType = "LZW"
            }
            writer.prepareWriteSequence(null)
            images.forEach { loadImage ->
                val bitmap = loadImage()
                val pixels = IntArray(bitmap.width * bitmap.height)
                bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_RGB)
                image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
                bitmap.recycle()
                writer.writeToSequence(IIOImage(image, null, null), param)
            }
            writer.endWriteSequence()
        } } finally { writer.dispose() }
        Result.Success.UNIT
    } catch (failure: Result.Failure) {
        failure
    } catch (e: IllegalArgumentException) {
        Result.InvalidArgumentError(e.message ?: "Invalid argument error")
    } catch (e: IOException) {
        Result.IoError(e.message ?: "IO error")
    }
}
