package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The hint over the camera that tells the user what the scanner sees: when it shows, its text and
 * background, and the text for each detection state.
 */
@Parcelize
data class DocumentScannerUserGuidance(
    var visibility: UserGuidanceVisibility = UserGuidanceVisibility.ENABLED,
    var title: StyledText = StyledText(text = "?cameraUserGuidanceStart", color = GalleroColor("?sbColorOnPrimary", false)),
    var background: BackgroundStyle = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("?sbColorSurfaceLow", false), 0.0),
    var statesTitles: UserGuidanceStates = UserGuidanceStates(),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        (source["visibility"] as String?)?.let { visibility = UserGuidanceVisibility.valueOf(it) }
        (source["title"] as Map<String, Any?>?)?.let { title = StyledText(it) }
        (source["background"] as Map<String, Any?>?)?.let { background = BackgroundStyle(it) }
        (source["statesTitles"] as Map<String, Any?>?)?.let { statesTitles = UserGuidanceStates(it) }
    }

    constructor(json: JSONObject) : this(json.toMap())
}
