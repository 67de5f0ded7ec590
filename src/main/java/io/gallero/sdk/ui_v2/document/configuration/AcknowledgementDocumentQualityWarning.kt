/*
 * Holds a visibility flag plus title, background and icon styles for a warning, and converts them
 * between objects, maps, JSON and parcels. Map input goes through one companion helper per key,
 * each falling back to the primary constructor's default. toJson writes those same four keys back.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONObject

/**
 * visible starts false. Only title has a custom default, while background and icon use their own
 * types' no-argument defaults.
 */
data class AcknowledgementDocumentQualityWarning(
    var visible: Boolean = false,
    var title: StyledText = StyledText(
        text = "?acknowledgementWarning",
        color = GalleroColor("?sbColorOnPrimary", false)
    ),
    var background: BackgroundStyle = BackgroundStyle(),
    var icon: IconStyle = IconStyle()
    ) : Parcelable {

    /**
     * Missing keys fall back to defaults, so an empty map equals default(). A key that is present
     * must hold a value of the expected type, or the !! or the cast throws.
     */
    constructor(source: Map<String, Any?>) : this(
        visibleFrom(source),
        titleFrom(source),
        backgroundFrom(source),
        iconFrom(source)
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().also {
        it.put("visible", visible)
        it.put("title", title.toJson(config))
        it.put("background", background.toJson(config))
        it.put("icon", icon.toJson(config))
    }

    /**
     * visible is a plain Boolean and is copied directly, while the three styles are cloned so the
     * copy does not share them.
     */
    fun clone(): AcknowledgementDocumentQualityWarning =
        AcknowledgementDocumentQualityWarning(
            visible = visible,
            title = title.clone(),
            background = background.clone(),
            icon = icon.clone(),
        )

    override fun describeContents(): Int = 0

    /**
     * visible travels as an int, 1 for true and 0 for false. The three styles follow in the same
     * order that createFromParcel reads them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (visible) 1 else 0)
        dest.writeParcelable(title, flags)
        dest.writeParcelable(background, flags)
        dest.writeParcelable(icon, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AcknowledgementDocumentQualityWarning> {
            // Reads in write order: the int flag first, then title, background and icon. Any value
            // other than 0 reads back as true, and a null parcelable throws at !!.
            override fun createFromParcel(parcel: Parcel) = AcknowledgementDocumentQualityWarning(
                parcel.readInt() != 0,
                parcel.readParcelable(AcknowledgementDocumentQualityWarning::class.java.classLoader)!!,
                parcel.readParcelable(AcknowledgementDocumentQualityWarning::class.java.classLoader)!!,
                parcel.readParcelable(AcknowledgementDocumentQualityWarning::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<out AcknowledgementDocumentQualityWarning?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default() = AcknowledgementDocumentQualityWarning()

        /**
         * A present visible key must hold a Boolean. A null value, or a value of another type such
         * as the string "true", throws rather than falling back to false.
         */
        private fun visibleFrom(source: Map<String, Any?>): Boolean = when {
            source.containsKey("visible") -> source["visible"]!! as Boolean
            else -> false
        }

        /**
         * Falls back to the same text and colour as the title default in the primary constructor.
         */
        private fun titleFrom(source: Map<String, Any?>): StyledText = when {
            source.containsKey("title") -> StyledText(source["title"]!! as Map<String, Any?>)
            else -> StyledText(
                text = "?acknowledgementWarning",
                color = GalleroColor("?sbColorOnPrimary", false)
            )
        }

        private fun backgroundFrom(source: Map<String, Any?>): BackgroundStyle = when {
            source.containsKey("background") -> BackgroundStyle(source["background"]!! as Map<String, Any?>)
            else -> BackgroundStyle()
        }

        /**
         * Like backgroundFrom, a missing key gives the type's no-argument default rather than a
         * custom style.
         */
        private fun iconFrom(source: Map<String, Any?>): IconStyle = when {
            source.containsKey("icon") -> IconStyle(source["icon"]!! as Map<String, Any?>)
            else -> IconStyle()
        }
    }
}
