/*
 * Holds the settings for the credit card scanner's guidance label: whether it shows, its styled
 * title, the background of its container and the message strings for each state. It can be built
 * from defaults, from a map, or from a JSONObject, which is turned into a map first. toJson writes
 * the same keys that the map constructor reads, so a JSON round trip keeps all four fields. As a
 * Parcelable, writeToParcel and CREATOR must handle the fields in the same order.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONObject

data class CreditCardScanGuidanceConfiguration(

    /** Show/hide the guidance title.*/
    var visibility: Boolean = true,

    /** Define title style, colors and contents */
    var title: StyledText = StyledText(
        text = "?creditCardUserGuidanceNoCardFound",
        color = GalleroColor("?sbColorOnPrimary", false),
    ),

    /** Background style of the guidance labels container. */
    var background: BackgroundStyle = BackgroundStyle(
        GalleroColor("#00000000", false),
        GalleroColor("?sbColorSurfaceLow", false)
    ),

    /** Helpful messages for user regarding the guidance. */
    var statesTitles: CreditCardScannerGuidanceStates = CreditCardScannerGuidanceStates(),

    ) : Parcelable {
    /**
     * An absent key falls back to the same default as the primary constructor. A key that is
     * present but holds null or a value of the wrong type throws on its cast instead of falling
     * back.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        visibility = if (source.containsKey("visibility")) source["visibility"] as Boolean else true,
        title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(
            text = "?creditCardUserGuidanceNoCardFound",
            color = GalleroColor("?sbColorOnPrimary", false),
        ),
        background = if (source.containsKey("background")) BackgroundStyle(source["background"] as Map<String, Any?>) else BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("?sbColorSurfaceLow", false)
        ),
        statesTitles = if (source.containsKey("statesTitles")) CreditCardScannerGuidanceStates(source["statesTitles"] as Map<String, Any?>) else CreditCardScannerGuidanceStates()
    )
    /**
     * Reusing the map constructor gives JSON input the same keys and defaults.
     */
    constructor(json: JSONObject) : this(toMap(json))

    override fun describeContents(): Int = 0

    /**
     * Nested values serialize through their own toJson with the same config.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val obj = JSONObject()
        obj.put("visibility", this.visibility)
        obj.put("title", this.title.toJson(config))
        obj.put("background", this.background.toJson(config))
        obj.put("statesTitles", this.statesTitles.toJson(config))

        return obj
    }

    companion object {
        @Suppress("unused")
        @JvmField val CREATOR = object : Parcelable.Creator<CreditCardScanGuidanceConfiguration> {
            // Reads in write order: flag, title, background, then the states inline. A null
            // parcelable read for title or background throws at !!.
            override fun createFromParcel(source: Parcel): CreditCardScanGuidanceConfiguration {
                return CreditCardScanGuidanceConfiguration(
                    visibility = source.readInt() != 0,
                    title = source.readParcelable(CreditCardScanGuidanceConfiguration::class.java.classLoader)!!,
                    background = source.readParcelable(CreditCardScanGuidanceConfiguration::class.java.classLoader)!!,
                    statesTitles = CreditCardScannerGuidanceStates.CREATOR.createFromParcel(source),
                )
            }

            override fun newArray(size: Int): Array<CreditCardScanGuidanceConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns a new instance of [CreditCardScanGuidanceConfiguration] with the default values.
         */
        @JvmStatic
        @Suppress("unused")
        fun default() = CreditCardScanGuidanceConfiguration()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // Stored as 1 or 0; reading treats any non-zero int as true.
            writeInt(if (visibility) 1 else 0)
            writeParcelable(title, flags)
            writeParcelable(background, flags)

            // The states are written in place with no class marker, so the creator must call their
            // CREATOR directly.
            statesTitles.writeToParcel(this, flags)
        }
    }

    /**
     * copy alone is shallow and would share the nested objects, so each nested value is replaced
     * by its own clone.
     */
    @Suppress("unused")
    fun clone(): CreditCardScanGuidanceConfiguration = copy(
        title = title.clone(),
        background = background.clone(),
        statesTitles = statesTitles.clone(),
    )
}
