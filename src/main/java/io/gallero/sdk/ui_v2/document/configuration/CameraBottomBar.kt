/*
 * Holds the settings of the document camera's bottom bar and fills them from a key map or a
 * JSONObject. The map constructor starts from the primary constructor's defaults and overwrites a
 * field only when its key is present, building each nested button from its own sub-map. The five
 * default import, snapping-mode and torch buttons all come from barButton. They share the same
 * text and icon colour key and the same background style, differing only in title and
 * accessibility text.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration
import io.gallero.sdk.ui_v2.common.BottomBarMode
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The camera screen's bottom bar: how it is drawn, and its import, snapping mode, shutter, torch
 * and page preview buttons.
 */
@Parcelize
data class CameraBottomBar(
    var bottomBarMode: BottomBarMode = BottomBarMode.SOLID,
    var importButton: BarButtonConfiguration = barButton("?cameraImportButtonTitle", "?accessibilityDescriptionCameraImportButton"),
    var autoSnappingModeButton: BarButtonConfiguration = barButton("?cameraAutoSnapButtonTitle", "?accessibilityDescriptionCameraAutoSnapButton"),
    var manualSnappingModeButton: BarButtonConfiguration = barButton("?cameraManualSnapButtonTitle", "?accessibilityDescriptionCameraManualSnapButton"),
    var shutterButton: ShutterButton = ShutterButton(),
    var torchOnButton: BarButtonConfiguration = barButton("?cameraTorchOnButtonTitle", "?accessibilityDescriptionCameraTorchOnButton"),
    var torchOffButton: BarButtonConfiguration = barButton("?cameraTorchOffButtonTitle", "?accessibilityDescriptionCameraTorchOffButton"),
    var previewButton: PreviewButton = PagePreviewMode(),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        (source["bottomBarMode"] as String?)?.let { bottomBarMode = BottomBarMode.valueOf(it) }
        (source["importButton"] as Map<String, Any?>?)?.let { importButton = BarButtonConfiguration(it) }
        (source["autoSnappingModeButton"] as Map<String, Any?>?)?.let { autoSnappingModeButton = BarButtonConfiguration(it) }
        (source["manualSnappingModeButton"] as Map<String, Any?>?)?.let { manualSnappingModeButton = BarButtonConfiguration(it) }
        (source["shutterButton"] as Map<String, Any?>?)?.let { shutterButton = ShutterButton(it) }
        (source["torchOnButton"] as Map<String, Any?>?)?.let { torchOnButton = BarButtonConfiguration(it) }
        (source["torchOffButton"] as Map<String, Any?>?)?.let { torchOffButton = BarButtonConfiguration(it) }
        (source["previewButton"] as Map<String, Any?>?)?.let { previewButton = PreviewButton(it) }
    }

    /**
     * Goes through the map constructor, so JSON input follows the same rules. A bottomBarMode that
     * is not an exact BottomBarMode name throws IllegalArgumentException from valueOf, and a key
     * holding the wrong type throws ClassCastException. For example, {"shutterButton": {}}
     * replaces the default ShutterButton with one built from an empty map and leaves the other
     * seven fields at their defaults.
     */
    constructor(json: JSONObject) : this(json.toMap())
}

/** A bar button with a title and icon in the bar's foreground colour and no background. */
internal fun barButton(title: String, accessibilityDescription: String) = BarButtonConfiguration(
    title = StyledText(text = title, color = GalleroColor("?sbColorOnPrimary", false)),
    accessibilityDescription = accessibilityDescription,
    background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
    icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false)),
)
