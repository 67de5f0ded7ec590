/*
 * Holds the settings for the document scanner's acknowledgement screen: the top bar title, when
 * the screen is shown, the background color, the bottom bar and three quality warning banners. An
 * instance comes from the primary constructor's defaults, from a JSON object turned into a map, or
 * from a Parcel. It goes back out as JSON through toJson or into a Parcel through writeToParcel.
 * The map constructor falls back to the same defaults as the primary constructor for any absent
 * key. The parcel writer and CREATOR must handle the seven fields in the same order.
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
import org.json.JSONException
import org.json.JSONObject

/**
 * Defines the appearance and behavior of the "acknowledgement" screen for Document Scanner.
 */
data class AcknowledgementScreenConfiguration(
        var topBarTitle: StyledText = StyledText(false, "?acknowledgementTitle", GalleroColor("?sbColorOnPrimary", false)),
        var acknowledgementMode: AcknowledgementMode = AcknowledgementMode.ALWAYS,
        var backgroundColor: GalleroColor = GalleroColor("?sbColorOutline", false),
        var bottomBar: AcknowledgementBottomBar = AcknowledgementBottomBar(),
        var documentNotFoundWarning: AcknowledgementDocumentQualityWarning = AcknowledgementDocumentQualityWarning(
                visible = true,
                title = StyledText(text = "?acknowledgementWarningDocumentNotFound"),
                background = BackgroundStyle(
                        GalleroColor("?sbColorNegative", false),
                        GalleroColor("?sbColorNegative", false),
                        0.0
                ),
                icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
        ),
        var unacceptableQualityWarning: AcknowledgementDocumentQualityWarning = AcknowledgementDocumentQualityWarning(
                visible = true,
                title = StyledText(text = "?acknowledgementWarningUnacceptableQuality"),
                background = BackgroundStyle(
                        GalleroColor("?sbColorNegative", false),
                        GalleroColor("?sbColorNegative", false),
                        0.0
                ),
                icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
        ),
        var uncertainQualityWarning: AcknowledgementDocumentQualityWarning = AcknowledgementDocumentQualityWarning(
                visible = true,
                title = StyledText(text = "?acknowledgementWarningUncertainQuality"),
                background = BackgroundStyle(
                        GalleroColor("?sbColorNegative", false),
                        GalleroColor("?sbColorNegative", false),
                        0.0
                ),
                icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
        )
) : Parcelable {

    // Turns the JSON object into a map with toMap and hands it to the map constructor, so both
    // paths share one set of parsing and default rules.
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    // Each field is read only when its key is present; otherwise the literal default is rebuilt
    // here. These defaults copy the ones in the primary constructor, so a change to one must be
    // made to both. A key that is present but holds null or a value of the wrong type makes its
    // cast throw instead of falling back.
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
            topBarTitle = if (source.containsKey("topBarTitle")) StyledText(source["topBarTitle"] as Map<String, Any?>) else StyledText(false, "?acknowledgementTitle", GalleroColor("?sbColorOnPrimary", false)),
            acknowledgementMode = when {
                // The mode arrives as a string and is mapped by AcknowledgementMode.fromJson; an
                // absent key gives ALWAYS.
                source.containsKey("acknowledgementMode") -> AcknowledgementMode.fromJson(source["acknowledgementMode"] as String)
                else -> AcknowledgementMode.ALWAYS
            },
            backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorOutline", false),
            bottomBar = if (source.containsKey("bottomBar")) AcknowledgementBottomBar(source["bottomBar"] as Map<String, Any?>) else AcknowledgementBottomBar(),
            documentNotFoundWarning = if (source.containsKey("documentNotFoundWarning"))
                AcknowledgementDocumentQualityWarning(source["documentNotFoundWarning"] as Map<String, Any?>)
            else AcknowledgementDocumentQualityWarning(
                    visible = true,
                    title = StyledText(text = "?acknowledgementWarningDocumentNotFound"),
                    background = BackgroundStyle(
                            GalleroColor("?sbColorNegative", false),
                            GalleroColor("?sbColorNegative", false),
                            0.0
                    ),
                    icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
            ),
            unacceptableQualityWarning = if (source.containsKey("unacceptableQualityWarning"))
                AcknowledgementDocumentQualityWarning(source["unacceptableQualityWarning"] as Map<String, Any?>)
            else AcknowledgementDocumentQualityWarning(
                    visible = true,
                    title = StyledText(text = "?acknowledgementWarningUnacceptableQuality"),
                    background = BackgroundStyle(
                            GalleroColor("?sbColorNegative", false),
                            GalleroColor("?sbColorNegative", false),
                            0.0
                    ),
                    icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
            ),
            uncertainQualityWarning = if (source.containsKey("uncertainQualityWarning"))
                AcknowledgementDocumentQualityWarning(source["uncertainQualityWarning"] as Map<String, Any?>)
            else AcknowledgementDocumentQualityWarning(
                    visible = true,
                    title = StyledText(text = "?acknowledgementWarningUncertainQuality"),
                    background = BackgroundStyle(
                            GalleroColor("?sbColorNegative", false),
                            GalleroColor("?sbColorNegative", false),
                            0.0
                    ),
                    icon = IconStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
    )

    // Writes the same seven keys the map constructor reads. The config is passed only to the
    // nested objects whose toJson accepts it. JSONObject.put may throw JSONException, which is
    // declared here.
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("topBarTitle", topBarTitle.toJson(config))
            put("acknowledgementMode", acknowledgementMode.toJson())
            put("backgroundColor", backgroundColor.toJson())
            put("bottomBar", bottomBar.toJson(config))
            put("documentNotFoundWarning", documentNotFoundWarning.toJson(config))
            put("unacceptableQualityWarning", unacceptableQualityWarning.toJson(config))
            put("uncertainQualityWarning", uncertainQualityWarning.toJson(config))
        }
    }

    // Builds a new instance from the clone of each nested object. The enum value is reused as is,
    // and the color is rebuilt from its value with the one-argument GalleroColor constructor.
    fun clone(): AcknowledgementScreenConfiguration {
        return AcknowledgementScreenConfiguration(
                topBarTitle.clone(),
                acknowledgementMode,
                GalleroColor(backgroundColor.value),
                bottomBar.clone(),
                documentNotFoundWarning.clone(),
                unacceptableQualityWarning.clone(),
                uncertainQualityWarning.clone()
        )
    }

    // Zero means the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The write order here is the read order in CREATOR. Changing or reordering one side without
    // the other shifts every later field.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.let { parcel ->
            parcel.writeParcelable(topBarTitle, flags)
            // The mode is stored by its constant name and restored with valueOf, so renaming a
            // constant breaks reading of parcels written under the old name.
            parcel.writeString(acknowledgementMode.name)
            parcel.writeParcelable(backgroundColor, flags)
            // The bottom bar and the warnings are written inline without a type header, so they
            // must be read by calling their CREATOR directly, as createFromParcel does.
            bottomBar.writeToParcel(parcel, flags)
            documentNotFoundWarning.writeToParcel(parcel, flags)
            unacceptableQualityWarning.writeToParcel(parcel, flags)
            uncertainQualityWarning.writeToParcel(parcel, flags)
        }
    }

    companion object {

        /**
         * Gives Java callers a static way to get an instance with every default.
         */
        @JvmStatic
        fun default():  AcknowledgementScreenConfiguration {
            return  AcknowledgementScreenConfiguration()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<AcknowledgementScreenConfiguration> {
            // Reads the fields back in the order writeToParcel wrote them. A null parcelable fails
            // the !! check with NullPointerException, and an unknown mode name makes valueOf throw
            // IllegalArgumentException.
            override fun createFromParcel(source: Parcel): AcknowledgementScreenConfiguration {
                return  AcknowledgementScreenConfiguration(
                        topBarTitle = source.readParcelable(AcknowledgementScreenConfiguration::class.java.classLoader)!!,
                        acknowledgementMode = AcknowledgementMode.valueOf(source.readString()!!),
                        backgroundColor = source.readParcelable(AcknowledgementScreenConfiguration::class.java.classLoader)!!,
                        bottomBar = AcknowledgementBottomBar.CREATOR.createFromParcel(source),
                        documentNotFoundWarning = AcknowledgementDocumentQualityWarning.CREATOR.createFromParcel(source),
                        unacceptableQualityWarning = AcknowledgementDocumentQualityWarning.CREATOR.createFromParcel(source),
                        uncertainQualityWarning = AcknowledgementDocumentQualityWarning.CREATOR.createFromParcel(source)
                )
            }

            // Returns an array of the requested size with every slot null, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int): Array< AcknowledgementScreenConfiguration?> {
                return arrayOfNulls(size)
            }
        }
    }
}
