/*
 * Data class that holds only the PdfImagesExtractor.Type it was given.
 */
package io.gallero.sdk.pdf

data class PdfImagesExtractorSettings(val type: PdfImagesExtractor.Type)
