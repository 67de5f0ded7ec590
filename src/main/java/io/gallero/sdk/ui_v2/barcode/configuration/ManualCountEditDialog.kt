/*
 * Holds the look of the manual count edit dialog: the sheet, divider and overlay colors, the title
 * and info text, the update and cancel buttons and the clear-text icon. It can be built from
 * defaults, from a string-keyed map or a JSONObject, from a Parcel, or as a copy made by clone. It
 * can be written back out as JSON or to a Parcel. The map keys must match the JSON keys, and the
 * parcel write order must match the read order, because each path finds fields either by these
 * shared names or by position.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONObject

/**
 * Every field is a var, so a configuration can be changed after it is built. The defaults here are
 * repeated in the map constructor and must be kept in step with it. Both buttons and the
 * clear-text icon start with visible = false.
 */
data class ManualCountEditDialog(
    var sheetColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var modalOverlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),
    var title: StyledText = StyledText(
        text = "Update count",
        color = GalleroColor("?sbColorOnSurface", false)
    ),
    var info: StyledText = StyledText(
        text = "Adjust the number of items you scanned.",
        color = GalleroColor("?sbColorOnSurfaceVariant", false)
    ),
    var updateButton: ButtonConfiguration = ButtonConfiguration(
        visible = false,
        text = "Update",
        background = BackgroundStyle(
            fillColor = GalleroColor("?sbColorPrimary", false),
            strokeColor = GalleroColor("?sbColorPrimary", false),
            strokeWidth = 1.0
        ),
        foreground = ForegroundStyle(
            false,
            GalleroColor("?sbColorOnPrimary", false),
            false
        )
    ),
    var cancelButton: ButtonConfiguration = ButtonConfiguration(
        visible = false,
        text = "Cancel",
        background = BackgroundStyle(
            fillColor = GalleroColor("#00000000", false),
            strokeColor = GalleroColor("#00000000", false),
            strokeWidth = 1.0
        ),
        foreground = ForegroundStyle(
            false,
            GalleroColor("?sbColorPrimary", false),
            false
        )
    ),
    var clearTextButton: IconStyle = IconStyle(
        visible = false,
        color = GalleroColor("?sbColorOnSurfaceVariant", false)
    )
) : Parcelable {

    companion object {
        /**
         * Returns a fresh instance with every default, and can be called from Java as a static
         * method.
         */
        @JvmStatic
        fun default() = ManualCountEditDialog()

        /**
         * Exposed as a static field through JvmField, because the Android Parcelable mechanism
         * looks up a field named CREATOR.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ManualCountEditDialog> = Creator()
    }

    // Each field takes the entry under its name when that key is present, and otherwise takes the
    // same default as the primary constructor. For example, a map holding only sheetColor yields
    // that color plus defaults for the other seven fields. A key that is present but holds null or
    // a value of the wrong type fails its cast with an exception instead of falling back to the
    // default.
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("sheetColor")) GalleroColor(source["sheetColor"] as String, false) else GalleroColor(
            "?sbColorSurface", false
        ),
        if (source.containsKey("dividerColor")) GalleroColor(source["dividerColor"] as String, false) else GalleroColor(
            "?sbColorOutline", false
        ),
        if (source.containsKey("modalOverlayColor")) GalleroColor(source["modalOverlayColor"] as String, false) else GalleroColor(
            "?sbColorModalOverlay", false
        ),
        if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(
            text = "Update count",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        if (source.containsKey("info")) StyledText(source["info"] as Map<String, Any?>) else StyledText(
            text = "Adjust the number of items you scanned.",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        if (source.containsKey("updateButton")) ButtonConfiguration(source["updateButton"] as Map<String, Any?>) else ButtonConfiguration(
            visible = false,
            text = "Update",
            background = BackgroundStyle(
                fillColor = GalleroColor("?sbColorPrimary", false),
                strokeColor = GalleroColor("?sbColorPrimary", false),
                strokeWidth = 1.0
            ),
            foreground = ForegroundStyle(
                false,
                GalleroColor("?sbColorOnPrimary", false),
                false
            )
        ),
        if (source.containsKey("cancelButton")) ButtonConfiguration(source["cancelButton"] as Map<String, Any?>) else ButtonConfiguration(
            visible = false,
            text = "Cancel",
            background = BackgroundStyle(
                fillColor = GalleroColor("#00000000", false),
                strokeColor = GalleroColor("#00000000", false),
                strokeWidth = 1.0
            ),
            foreground = ForegroundStyle(
                false,
                GalleroColor("?sbColorPrimary", false),
                false
            )
        ),
        if (source.containsKey("clearTextButton")) IconStyle(source["clearTextButton"] as Map<String, Any?>) else IconStyle(
            visible = false,
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        )
    )

    // Writes all eight fields under the same keys the map constructor reads. Colors are serialized
    // without the config, while text, buttons and the icon receive it.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("sheetColor", sheetColor.toJson())
        put("dividerColor", dividerColor.toJson())
        put("modalOverlayColor", modalOverlayColor.toJson())
        put("title", title.toJson(config))
        put("info", info.toJson(config))
        put("updateButton", updateButton.toJson(config))
        put("cancelButton", cancelButton.toJson(config))
        put("clearTextButton", clearTextButton.toJson(config))
    }

    // Converts the JSON object with toMap and then reuses the map constructor, so missing keys get
    // defaults here too.
    constructor(json: JSONObject) : this(toMap(json))

    // Zero reports no special contents in the Parcel.
    override fun describeContents() = 0

    // Writes the eight fields in constructor order. createFromParcel reads them back by position,
    // so reordering or adding a field here needs the same change there.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(this.sheetColor, flags)
        dest.writeParcelable(this.dividerColor, flags)
        dest.writeParcelable(this.modalOverlayColor, flags)
        dest.writeParcelable(this.title, flags)
        dest.writeParcelable(this.info, flags)
        dest.writeParcelable(this.updateButton, flags)
        dest.writeParcelable(this.cancelButton, flags)
        dest.writeParcelable(this.clearTextButton, flags)
    }

    // Rebuilds each color from its value and calls clone on the nested objects. The data class
    // copy() would instead share the same nested instances between both objects.
    fun clone(): ManualCountEditDialog {
        return ManualCountEditDialog(
            GalleroColor(
                this.sheetColor.value
            ),
            GalleroColor(
                this.dividerColor.value
            ),
            GalleroColor(
                this.modalOverlayColor.value
            ),
            this.title.clone(),
            this.info.clone(),
            this.updateButton.clone(),
            this.cancelButton.clone(),
            this.clearTextButton.clone()
        )
    }

    class Creator : Parcelable.Creator<ManualCountEditDialog> {
        /**
         * Reads the eight values in the order writeToParcel wrote them, using this class's loader.
         * The !! makes any null entry throw instead of yielding a partly built dialog.
         */
        override fun createFromParcel(parcel: Parcel): ManualCountEditDialog = ManualCountEditDialog(
            parcel.readParcelable<GalleroColor>(ManualCountEditDialog::class.java.classLoader)!!,
            parcel.readParcelable<GalleroColor>(ManualCountEditDialog::class.java.classLoader)!!,
            parcel.readParcelable<GalleroColor>(ManualCountEditDialog::class.java.classLoader)!!,
            parcel.readParcelable<StyledText>(ManualCountEditDialog::class.java.classLoader)!!,
            parcel.readParcelable<StyledText>(ManualCountEditDialog::class.java.classLoader)!!,
            parcel.readParcelable<ButtonConfiguration>(ManualCountEditDialog::class.java.classLoader)!!,
            parcel.readParcelable<ButtonConfiguration>(ManualCountEditDialog::class.java.classLoader)!!,
            parcel.readParcelable<IconStyle>(ManualCountEditDialog::class.java.classLoader)!!,
        )

        /**
         * Supplies an array of nulls of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<ManualCountEditDialog?> = arrayOfNulls(size)
    }
}
