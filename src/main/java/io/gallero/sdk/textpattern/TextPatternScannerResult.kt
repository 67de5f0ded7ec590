package io.gallero.sdk.textpattern

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The text read from an image and whether the configured validator accepts it.
 */
@Parcelize
data class TextPatternScannerResult(
    val rawText: String,
    val confidence: Double,
    val validationSuccessful: Boolean
) : Parcelable
