/*
 * Styles the review screen's bottom bar. It has five page action buttons, each built by barButton
 * from a title and an accessibility description, and a submit button with surface-coloured
 * background and primary-coloured foreground. The map constructor starts from these defaults and
 * replaces a button only when its key holds a non-null map. The JSONObject constructor goes
 * through toMap to the same path.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** The review screen's bottom bar: the page actions and the submit button. */
@Parcelize
data class ReviewBottomBarConfiguration(
    var addButton: BarButtonConfiguration = barButton("?reviewScreenAddButtonTitle", "?accessibilityDescriptionReviewAddButton"),
    var retakeButton: BarButtonConfiguration = barButton("?reviewScreenRetakeButtonTitle", "?accessibilityDescriptionReviewRetakeButton"),
    var cropButton: BarButtonConfiguration = barButton("?reviewScreenCropButtonTitle", "?accessibilityDescriptionReviewCropButton"),
    var rotateButton: BarButtonConfiguration = barButton("?reviewScreenRotateButtonTitle", "?accessibilityDescriptionReviewRotateButton"),
    var deleteButton: BarButtonConfiguration = barButton("?reviewScreenDeleteButtonTitle", "?accessibilityDescriptionReviewDeleteButton"),
    var submitButton: ButtonConfiguration = ButtonConfiguration(
        text = "?reviewScreenSubmitButtonTitle",
        accessibilityDescription = "?accessibilityDescriptionReviewSubmitButton",
        background = BackgroundStyle(GalleroColor("?sbColorSurface", false), GalleroColor("?sbColorSurface", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false)),
    ),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        // Cast helper: absent or null keys skip the assignment, and a value that is not a Map
        // throws ClassCastException.
        fun map(key: String) = source[key] as Map<String, Any?>?
        map("addButton")?.let { addButton = BarButtonConfiguration(it) }
        // Each action button is read on its own; a map for one leaves the others as barButton
        // built them.
        map("retakeButton")?.let { retakeButton = BarButtonConfiguration(it) }
        map("cropButton")?.let { cropButton = BarButtonConfiguration(it) }
        map("rotateButton")?.let { rotateButton = BarButtonConfiguration(it) }
        // The replacement is built from the map alone, so it does not start from the delete title
        // and accessibility description given above.
        map("deleteButton")?.let { deleteButton = BarButtonConfiguration(it) }
        // The submit button is a ButtonConfiguration, not a BarButtonConfiguration, so its map is
        // read by that type's constructor.
        map("submitButton")?.let { submitButton = ButtonConfiguration(it) }
    }

    /**
     * The JSON path has the same rules: missing buttons keep their defaults.
     */
    constructor(json: JSONObject) : this(json.toMap())
}
