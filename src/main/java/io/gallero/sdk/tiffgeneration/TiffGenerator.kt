package io.gallero.sdk.tiffgeneration

import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.image.ImageRef
import java.io.File

/** Writes multi-page TIFF files, one page per image. */
interface TiffGenerator {
    fun generateToFileFromImageRefs(images: List<ImageRef>, outputFile: File, parameters: TiffGeneratorParameters = TiffGeneratorParameters.default()): Result<Unit>

    /** Writes the document images of [document]'s pages to [outputFile], or to the document's [Document.tiffUri] when it is null. */
    fun generateFromDocument(document: Document, outputFile: File? = null, parameters: TiffGeneratorParameters = TiffGeneratorParameters.default()): Result<Unit>
}
