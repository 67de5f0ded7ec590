/*
 * Styles the review screen and sets its behaviour: whether it is shown at all, whether adding a
 * page shows the last page, and the look of its top bar, more menu, page counter, page switch
 * buttons, zoom button and overlay, bottom bar and two delete dialogs. The delete dialogs'
 * defaults start from a default GalleroAlertDialog and copy its buttons with new texts, so their
 * button styling follows GalleroAlertDialog's defaults. Of the two, only the single-page dialog
 * sets its action button visible. The map constructor starts from all these defaults and replaces
 * a field only when its key holds a non-null value of the expected type.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.IconButton
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The review screen: whether it shows, its top bar with the more menu, the page counter, the page
 * switch and zoom buttons with the zoom overlay, the bottom bar and the delete dialogs.
 */
@Parcelize
data class ReviewScreenConfiguration(
    var enabled: Boolean = true,
    var topBarTitle: StyledText = StyledText(text = "?reviewScreenTitle", color = GalleroColor("?sbColorOnPrimary", false)),
    var topBarBackButton: ButtonConfiguration = ButtonConfiguration(
        text = "?reviewTopBarBackButtonTitle",
        accessibilityDescription = "?accessibilityDescriptionReviewTopBarBackButton",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var topBarMoreButton: IconButton = IconButton(
        visible = true,
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionReviewMoreButton",
    ),
    var morePopup: ReviewMorePopupMenu = ReviewMorePopupMenu(),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var pageCounter: UserGuidanceConfiguration = UserGuidanceConfiguration(
        visible = true,
        title = StyledText(text = "?reviewScreenPageCount", color = GalleroColor("?sbColorOnPrimary", false)),
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("?sbColorSurfaceLow", false), 0.0),
    ),
    var switchPreviousPageButton: IconButton = IconButton(
        visible = true,
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionReviewPreviousPageButton",
    ),
    var switchNextPageButton: IconButton = IconButton(
        visible = true,
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionReviewNextPageButton",
    ),
    var zoomButton: RoundButton = RoundButton(visible = true, accessibilityDescription = "?accessibilityDescriptionReviewZoomButton"),
    var zoomOverlay: ZoomOverlay = ZoomOverlay(),
    var showLastPageWhenAdding: Boolean = true,
    var bottomBar: ReviewBottomBarConfiguration = ReviewBottomBarConfiguration(),
    var deletePageAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(text = "?reviewDeletePageAlertTitle", color = GalleroColor("?sbColorOnSurface", false)),
        subtitle = StyledText(text = "?reviewDeletePageAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        okButton = GalleroAlertDialog().okButton.copy(text = "?reviewDeletePageAlertConfirmButtonTitle"),
        actionButton = GalleroAlertDialog().actionButton.copy(visible = true, text = "?reviewDeletePageAlertDeleteRetakeButtonTitle"),
        cancelButton = GalleroAlertDialog().cancelButton.copy(text = "?reviewDeletePageAlertCancelButtonTitle"),
    ),
    var deleteAllPagesAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(text = "?reviewDeleteAllPagesAlertTitle", color = GalleroColor("?sbColorOnSurface", false)),
        subtitle = StyledText(text = "?reviewDeleteAllPagesAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        okButton = GalleroAlertDialog().okButton.copy(text = "?reviewDeleteAllPagesAlertDeleteButtonTitle"),
        cancelButton = GalleroAlertDialog().cancelButton.copy(text = "?reviewDeleteAllPagesAlertCancelButtonTitle"),
    ),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        // Cast helper: absent or null keys skip the assignment, and a value that is not a Map
        // throws ClassCastException.
        fun map(key: String) = source[key] as Map<String, Any?>?
        (source["enabled"] as Boolean?)?.let { enabled = it }
        // A present title map builds a new StyledText from that map alone. A map with only a color
        // therefore does not start from the review title text set above.
        map("topBarTitle")?.let { topBarTitle = StyledText(it) }
        map("topBarBackButton")?.let { topBarBackButton = ButtonConfiguration(it) }
        // Replaces the whole IconButton, including its visibility and accessibility description.
        map("topBarMoreButton")?.let { topBarMoreButton = IconButton(it) }
        // morePopup is read by ReviewMorePopupMenu's own map constructor.
        map("morePopup")?.let { morePopup = ReviewMorePopupMenu(it) }
        (source["backgroundColor"] as String?)?.let { backgroundColor = GalleroColor(it, false) }
        // The page counter is replaced whole. Its title does not inherit the page count text set
        // above unless the map repeats it.
        map("pageCounter")?.let { pageCounter = UserGuidanceConfiguration(it) }
        // The previous and next buttons are read separately; styling one leaves the other at its
        // default.
        map("switchPreviousPageButton")?.let { switchPreviousPageButton = IconButton(it) }
        map("switchNextPageButton")?.let { switchNextPageButton = IconButton(it) }
        // The zoom button and the overlay it opens are separate keys, so each can be styled
        // without the other.
        map("zoomButton")?.let { zoomButton = RoundButton(it) }
        map("zoomOverlay")?.let { zoomOverlay = ZoomOverlay(it) }
        (source["showLastPageWhenAdding"] as Boolean?)?.let { showLastPageWhenAdding = it }
        // ReviewBottomBarConfiguration's map constructor also starts from its defaults, so a map
        // naming one button keeps the other bar buttons at their defaults.
        map("bottomBar")?.let { bottomBar = ReviewBottomBarConfiguration(it) }
        // Built from the map alone, so the page-specific texts and the visible action button in
        // the default above are not carried over unless the map gives them.
        map("deletePageAlertDialog")?.let { deletePageAlertDialog = GalleroAlertDialog(it) }
        // Likewise built from the map alone. Because its default never overrides the action
        // button, that button comes from GalleroAlertDialog's handling in both cases.
        map("deleteAllPagesAlertDialog")?.let { deleteAllPagesAlertDialog = GalleroAlertDialog(it) }
    }

    // Converts through toMap and then follows the map constructor's rules.
    constructor(json: JSONObject) : this(json.toMap())
}
