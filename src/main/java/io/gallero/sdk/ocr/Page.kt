package io.gallero.sdk.ocr

/**
 * The text recognized on one page, with the engine's mean confidence in it (0 to 100).
 */
data class Page(val text: String, val confidence: Double)
