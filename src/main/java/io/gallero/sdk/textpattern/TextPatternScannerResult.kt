package io.gallero.sdk.textpattern

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The text read from an image, whether the configured validator accepts it, and its words and
 * symbols with their boxes.
 */
@Parcelize
data class TextPatternScannerResult(
    val rawText: String,
    val confidence: Double,
    val validationSuccessful: Boolean,
    val wordBoxes: List<WordBox> = emptyList(),
    val symbolBoxes: List<SymbolBox> = emptyList(),
) : Parcelable
