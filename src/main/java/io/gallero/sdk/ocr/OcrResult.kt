package io.gallero.sdk.ocr

/**
 * The text recognized on each page of an OCR run.
 */
data class OcrResult(val pages: List<Page>) {
    val recognizedText: String
        get() = pages.joinToString("\n") { it.text }
}
