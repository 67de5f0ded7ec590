/*
 * Engine stand-in (see README): the document data extractor's natives. Recognizing a document
 * takes recognition that is not here: it finds the document's outline only. Verification compares
 * the parts' fields as they are.
 */
package engine

import io.gallero.common.Result
import io.gallero.sdk.documentdata.ConsistencyVerificationReport
import io.gallero.sdk.documentdata.DocumentDataExtractionResult
import io.gallero.sdk.documentdata.DocumentDataExtractionStatus
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
import io.gallero.sdk.documentdata.DocumentVerificationReport
import io.gallero.sdk.documentdata.DocumentVerificationStatus
import io.gallero.sdk.documentdata.GalleroSdkDocumentDataExtractor
import io.gallero.sdk.documentdata.InvalidDataVerificationReport
import io.gallero.sdk.documentdata.SemanticsVerificationReport
import io.gallero.sdk.documentdata.SuspiciousDataVerificationReport
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.genericdocument.Field
import io.gallero.sdk.genericdocument.FieldValidationStatus
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(GalleroSdkDocumentDataExtractor::class)
class ShadowGalleroSdkDocumentDataExtractor {
    @RealObject
    private lateinit var real: GalleroSdkDocumentDataExtractor

    @Implementation
    fun initNative(configuration: DocumentDataExtractorConfiguration): Result<Unit> = initialized(real)

    @Implementation
    fun disposeNative() {}

    @Implementation
    fun clearResultNative() {}

    @Implementation
    fun runNative(image: ImageRef): Result<DocumentDataExtractionResult> {
        val outline = image.bitmap().detectOutline()
        val status = if (outline.status == DocumentDetectionStatus.OK) DocumentDataExtractionStatus.ERROR_UNKNOWN_DOCUMENT
        else DocumentDataExtractionStatus.ERROR_NOTHING_FOUND
        return Result.Success(DocumentDataExtractionResult(status, null, outline))
    }

    @Implementation
    fun verifyDocumentNative(documentParts: List<GenericDocument>): Result<DocumentVerificationReport> {
        fun GenericDocument.allFields(): List<Field> = fields + children.flatMap { it.allFields() }
        val fields = documentParts.map { it.allFields() }
        // A field type read on more than one part must give the same text on each.
        val shared = fields.flatten().groupBy { it.type.name }.filterValues { list -> list.size > 1 }
        val inconsistent = shared.filterValues { list -> list.map { it.value?.text }.distinct().size > 1 }.keys.toList()
        val invalid = fields.flatten().filter { it.validationStatus == FieldValidationStatus.INVALID }.map { it.type.name }.distinct()
        val suspicious = fields.flatten().filter { f -> SUSPICIOUS.any { f.value?.text?.uppercase()?.contains(it) == true } }.map { it.type.name }.distinct()
        fun status(failed: List<String>, checked: Boolean) = when {
            failed.isNotEmpty() -> DocumentVerificationStatus.FAILED
            checked -> DocumentVerificationStatus.PASSED
            else -> DocumentVerificationStatus.NOT_AVAILABLE
        }
        val reports = listOf(
            status(inconsistent, shared.isNotEmpty()),
            DocumentVerificationStatus.NOT_AVAILABLE,
            status(suspicious, fields.flatten().isNotEmpty()),
            status(invalid, fields.flatten().isNotEmpty())
        )
        val overall = when {
            DocumentVerificationStatus.FAILED in reports -> DocumentVerificationStatus.FAILED
            DocumentVerificationStatus.PASSED in reports -> DocumentVerificationStatus.PASSED
            else -> DocumentVerificationStatus.NOT_AVAILABLE
        }
        return Result.Success(DocumentVerificationReport(
            overall,
            ConsistencyVerificationReport(reports[0], inconsistent),
            SemanticsVerificationReport(reports[1]),
            SuspiciousDataVerificationReport(reports[2], suspicious),
            InvalidDataVerificationReport(reports[3], invalid)
        ))
    }

    private companion object {
        val SUSPICIOUS = listOf("SPECIMEN", "MUSTER", "CANCELLED")
    }
}
