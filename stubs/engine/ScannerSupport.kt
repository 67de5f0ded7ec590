/*
 * Engine stand-in (see README): helpers shared by the scanner shadows in this folder.
 */
package engine

import android.graphics.Bitmap
import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.genericdocument.Field
import io.gallero.sdk.genericdocument.FieldType
import io.gallero.sdk.genericdocument.FieldValidationStatus
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentType
import io.gallero.sdk.genericdocument.OcrResult
import io.gallero.sdk.image.ImageRef

/** Marks a SelfDisposable as holding its native object, as a real init would. */
internal fun initialized(real: Any): Result<Unit> {
    SelfDisposable::class.java.getDeclaredField("nativeImplPtr").apply { isAccessible = true }.setLong(real, 1L)
    return Result.Success.UNIT
}

/** A field of a generic document: its type name, its text, and whether it passed its checks. */
internal class FieldValue(val name: String, val text: String, val status: FieldValidationStatus = FieldValidationStatus.NONE)

internal fun String.field(name: String, status: FieldValidationStatus = FieldValidationStatus.NONE) = FieldValue(name, this, status)

internal fun genericDocument(type: String, fields: List<FieldValue>, children: List<GenericDocument> = emptyList()) = GenericDocument(
    type = GenericDocumentType(type, type, type),
    fields = fields.map {
        Field(
            type = FieldType(it.name, "$type.${it.name}", "$type.${it.name}", null),
            value = OcrResult(it.text, 1.0),
            polygonInRoot = emptyList(),
            validationStatus = it.status
        )
    },
    children = children,
    quad = emptyList(),
    quadInRoot = emptyList()
)

internal fun ImageRef.bitmap(): Bitmap = when (val result = toBitmap()) {
    is Result.Success -> result.data
    is Result.Failure -> throw result
}

/** Luminance 0..255 of each pixel, row by row. */
internal fun Bitmap.luminance(): IntArray {
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    return IntArray(pixels.size) {
        val p = pixels[it]
        (299 * (p shr 16 and 0xFF) + 587 * (p shr 8 and 0xFF) + 114 * (p and 0xFF)) / 1000
    }
}

/**
 * The box, normalized to the image, around the pixels whose luminance differs clearly from the
 * mean of the image's border; null when there are none.
 */
internal fun Bitmap.contrastingRegion(): android.graphics.RectF? {
    val lum = luminance()
    val border = (0 until width).flatMap { listOf(lum[it], lum[(height - 1) * width + it]) } +
        (0 until height).flatMap { listOf(lum[it * width], lum[it * width + width - 1]) }
    val mean = border.average()
    var left = width; var top = height; var right = -1; var bottom = -1
    for (y in 0 until height) for (x in 0 until width) {
        if (Math.abs(lum[y * width + x] - mean) > 48) {
            left = minOf(left, x); right = maxOf(right, x); top = minOf(top, y); bottom = maxOf(bottom, y)
        }
    }
    if (right < 0) return null
    return android.graphics.RectF(left.toFloat() / width, top.toFloat() / height, (right + 1f) / width, (bottom + 1f) / height)
}

/** The outline of [contrastingRegion] as a document detection result. */
internal fun Bitmap.detectOutline(): io.gallero.sdk.documentscanner.DocumentDetectionResult {
    val r = contrastingRegion()
        ?: return io.gallero.sdk.documentscanner.DocumentDetectionResult(io.gallero.sdk.documentscanner.DocumentDetectionStatus.ERROR_NOTHING_DETECTED)
    val normalized = listOf(android.graphics.PointF(r.left, r.top), android.graphics.PointF(r.right, r.top),
        android.graphics.PointF(r.right, r.bottom), android.graphics.PointF(r.left, r.bottom))
    return io.gallero.sdk.documentscanner.DocumentDetectionResult(
        status = io.gallero.sdk.documentscanner.DocumentDetectionStatus.OK,
        points = normalized.map { android.graphics.Point((it.x * width).toInt(), (it.y * height).toInt()) },
        pointsNormalized = normalized
    )
}

/** The part of the bitmap inside a detected outline. */
internal fun Bitmap.crop(outline: io.gallero.sdk.documentscanner.DocumentDetectionResult): ImageRef {
    val x = outline.points.minOf { it.x }; val y = outline.points.minOf { it.y }
    return ImageRef.fromBitmap(Bitmap.createBitmap(this, x, y, outline.points.maxOf { it.x } - x, outline.points.maxOf { it.y } - y))
}
