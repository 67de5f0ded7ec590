/*
 * Picks the typed wrapper class for a barcode generic document from the name of its root type, and
 * offers an extension function as shorthand for the same lookup.
 */
package io.gallero.sdk.barcode.entity

import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper

object BarcodeDocumentLibrary {
    fun wrapperFromGenericDocument(genericDocument: GenericDocument): GenericDocumentWrapper {
        // Matching is on the exact, case-sensitive type name; any other name, such as "Passport",
        // throws AssertionError instead of returning null.
        return when(genericDocument.type.name) {
            "SwissQR" -> SwissQR(genericDocument)
            "GS1" -> GS1(genericDocument)
            "HIBC" -> HIBC(genericDocument)
            "SEPA" -> SEPA(genericDocument)
            "MedicalCertificate" -> MedicalCertificate(genericDocument)
            "AAMVA" -> AAMVA(genericDocument)
            "VCard" -> VCard(genericDocument)
            "BoardingPass" -> BoardingPass(genericDocument)
            "DEMedicalPlan" -> DEMedicalPlan(genericDocument)
            "IDCardPDF417" -> IDCardPDF417(genericDocument)
            else -> throw AssertionError("Unsupported root document type")
        }
    }

    /**
     * Delegates to wrapperFromGenericDocument, so it throws on the same unsupported types.
     */
    fun GenericDocument.wrap() = wrapperFromGenericDocument(this)
}
