/*
 * The two blob kinds BlobFactory can list: OCR language files and the PDF font.
 */
package io.gallero.sdk.blob

enum class BlobType {
    OCR_BLOBS,
    PDF_FONT
}
