/*
 * Describes a whole document scanning run as one parcelable, mutable tree: flow switches at the
 * top, then per-screen sections in DocumentScannerScreens and shared appearance, output, text and
 * colour sections. Every level reads a Map the same way. It builds the all-default object through
 * this(), then overwrites each field whose key holds a non-null value, handing nested maps to the
 * matching type's map constructor. A value of the wrong type under any key throws
 * ClassCastException and aborts the whole build.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.ui_v2.common.Palette
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The document scanner's flow: the document it scans into (a new draft when none is given), its
 * screens, appearance, output, texts and colours, and how a session starts.
 */
@Parcelize
data class DocumentScanningFlow(
    var documentUuid: String? = null,
    var cleanScanningSession: Boolean = true,
    var showReviewScreenOnStart: Boolean = false,
    var keepScreenOn: Boolean = true,
    var screens: DocumentScannerScreens = DocumentScannerScreens(),
    var appearance: DocumentFlowAppearanceConfiguration = DocumentFlowAppearanceConfiguration(),
    var outputSettings: DocumentScannerOutputSettings = DocumentScannerOutputSettings(),
    var localization: DocumentScannerTextLocalization = DocumentScannerTextLocalization(),
    var palette: Palette = Palette(),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        // Local helper for the unchecked cast. An absent or null key gives null, so the let below
        // is skipped; a value that is not a Map throws.
        fun map(key: String) = source[key] as Map<String, Any?>?
        (source["documentUuid"] as String?)?.let { documentUuid = it }
        (source["cleanScanningSession"] as Boolean?)?.let { cleanScanningSession = it }
        (source["showReviewScreenOnStart"] as Boolean?)?.let { showReviewScreenOnStart = it }
        (source["keepScreenOn"] as Boolean?)?.let { keepScreenOn = it }
        // DocumentScannerScreens' map constructor also starts from this(), so a screens map naming
        // only "camera" leaves review, cropping and reorderPages at their defaults.
        map("screens")?.let { screens = DocumentScannerScreens(it) }
        map("appearance")?.let { appearance = DocumentFlowAppearanceConfiguration(it) }
        map("outputSettings")?.let { outputSettings = DocumentScannerOutputSettings(it) }
        map("localization")?.let { localization = DocumentScannerTextLocalization(it) }
        map("palette")?.let { palette = Palette(it) }
    }

    /**
     * There is no separate JSON path; keys from the JSON follow exactly the map constructor's
     * rules.
     */
    constructor(json: JSONObject) : this(json.toMap())

    companion object {
        // Lets Java call DocumentScanningFlow.default() without going through Companion. It
        // returns the same all-default object as the no-argument constructor.
        @JvmStatic
        fun default() = DocumentScanningFlow()
    }
}

/** The document scanner's screens. */
@Parcelize
data class DocumentScannerScreens(
    var camera: CameraScreenConfiguration = CameraScreenConfiguration(),
    var review: ReviewScreenConfiguration = ReviewScreenConfiguration(),
    var cropping: CroppingScreenConfiguration = CroppingScreenConfiguration(),
    var reorderPages: ReorderPagesScreenConfiguration = ReorderPagesScreenConfiguration(),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        // Same helper as in DocumentScanningFlow: null or absent keys skip the assignment, and a
        // non-map value throws.
        fun map(key: String) = source[key] as Map<String, Any?>?
        map("camera")?.let { camera = CameraScreenConfiguration(it) }
        // Each screen is replaced only when its key is present; the others stay as this() built
        // them.
        map("review")?.let { review = ReviewScreenConfiguration(it) }
        map("cropping")?.let { cropping = CroppingScreenConfiguration(it) }
        map("reorderPages")?.let { reorderPages = ReorderPagesScreenConfiguration(it) }
    }
}
