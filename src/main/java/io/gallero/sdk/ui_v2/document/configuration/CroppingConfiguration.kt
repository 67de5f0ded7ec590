package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.ui_v2.common.Palette
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The cropping screen started on its own: the page of the document it crops, the screen, its
 * appearance, which image of the page it analyses, its texts and its colours.
 */
@Parcelize
data class CroppingConfiguration(
    var documentUuid: String = "",
    var pageUuid: String = "",
    var cropping: CroppingScreenConfiguration = CroppingScreenConfiguration(),
    var appearance: CroppingAppearanceConfiguration = CroppingAppearanceConfiguration(),
    var documentAnalysisMode: DocumentAnalysisMode = DocumentAnalysisMode.UNFILTERED_DOCUMENT,
    var localization: CroppingTextLocalization = CroppingTextLocalization(),
    var palette: Palette = Palette(),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        (source["documentUuid"] as String?)?.let { documentUuid = it }
        (source["pageUuid"] as String?)?.let { pageUuid = it }
        (source["cropping"] as Map<String, Any?>?)?.let { cropping = CroppingScreenConfiguration(it) }
        (source["appearance"] as Map<String, Any?>?)?.let { appearance = CroppingAppearanceConfiguration(it) }
        (source["documentAnalysisMode"] as String?)?.let { documentAnalysisMode = DocumentAnalysisMode.fromJson(it) }
        (source["localization"] as Map<String, Any?>?)?.let { localization = CroppingTextLocalization(it) }
        (source["palette"] as Map<String, Any?>?)?.let { palette = Palette(it) }
    }

    constructor(json: JSONObject) : this(json.toMap())
}
