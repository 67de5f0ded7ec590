/*
 * Builds a front and a back part as generic documents by hand, with text fields and no polygons,
 * and runs the data extractor's verification over both. The parts agree on one field and differ on
 * the other. The test expects an overall FAILED report, with the differing field named in the
 * consistency report, the other in the suspicious-data report, and the status also in the JSON.
 */
package io.gallero.sdk.documentdata

import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.genericdocument.Field
import io.gallero.sdk.genericdocument.FieldType
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentType
import io.gallero.sdk.genericdocument.OcrResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DocumentVerificationTest {
    private val sdk = GalleroSDK(RuntimeEnvironment.getApplication())

    /**
     * Each field gets confidence 1.0 and an empty polygon, and each type uses its one name in all
     * three name slots. The three trailing lists are empty.
     */
    private fun part(type: String, vararg fields: Pair<String, String>) = GenericDocument(
        GenericDocumentType(type, type, type),
        fields.map { (name, text) -> Field(FieldType(name, name, name, null), OcrResult(text, 1.0), polygonInRoot = emptyList()) },
        emptyList(), emptyList(), emptyList()
    )

    @Test
    fun aReportComesBackForTwoDocumentParts() {
        val extractor = (GalleroSDK.sdkComponent.documentDataExtractorFactory().create() as Result.Success).data
        val front = part("DeIdCardFront", "Surname" to "MUSTERMANN", "ID" to "T22000129")
        val back = part("DeIdCardBack", "Surname" to "MUSTERMANN", "ID" to "T22000130")

        val report = (extractor.verifyDocument(listOf(front, back)) as Result.Success).data

        assertEquals(DocumentVerificationStatus.FAILED, report.overallVerificationStatus)
        // The ID values differ between the parts, making ID the inconsistent field; Surname
        // matches on both parts yet is reported as suspicious.
        assertEquals(listOf("ID"), report.consistencyVerificationReport.fieldTypeNames)
        assertEquals(listOf("Surname"), report.suspiciousDataVerificationReport.fieldTypeNames)
        assertEquals("FAILED", report.toJson().getJSONObject("consistencyVerificationReport").getString("status"))
    }
}
