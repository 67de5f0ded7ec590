/*
 * Groups an optional item mapper, three colors, a loading message and an error state, and converts
 * them to and from a map or JSONObject and an Android Parcel. barcodeItemMapper travels only
 * through the Parcel, as a Serializable: the map constructor always sets it to null and toJson
 * leaves it out, so a JSON round trip drops it. In the Parcel the fields go in a fixed order, and
 * the error state is written with its own writeToParcel rather than writeParcelable, so the reader
 * must use its creator directly.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.parcelableCreator
import org.json.JSONObject

data class BarcodeInfoMapping(

    // Optional
    var barcodeItemMapper: BarcodeItemMapper? = null,
    // Default bottom sheet color
    var sheetColor: GalleroColor = GalleroColor("?sbColorSurface"),
    //  Bottom sheet divider color
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline"),
    // Modal overlay color
    var modalOverlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay"),

    // The loading message display.
    var loadingMessage: StyledText = StyledText(
        text = "Loading message for barcode info mapping.",
        color = GalleroColor("?sbColorPrimary")
    ),
    var errorState: BarcodeItemErrorState = BarcodeItemErrorState(

    )
) : Parcelable {
    companion object {
        /** Puts default values to configuration */
        @JvmStatic
        fun default() = BarcodeInfoMapping()

        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeInfoMapping> = Creator()
    }

    class Creator : Parcelable.Creator<BarcodeInfoMapping> {
        /**
         * Mirrors writeToParcel: the mapper may read back as null, the colors and message are read
         * as nested parcelables, and the error state is read straight from the stream because no
         * class header was written for it.
         */
        override fun createFromParcel(parcel: Parcel): BarcodeInfoMapping =
            BarcodeInfoMapping(
                barcodeItemMapper = (parcel.readSerializable() as BarcodeItemMapper?),
                parcel.readParcelable<GalleroColor>(BarcodeInfoMapping::class.java.classLoader)!!,
                parcel.readParcelable<GalleroColor>(BarcodeInfoMapping::class.java.classLoader)!!,
                parcel.readParcelable<GalleroColor>(BarcodeInfoMapping::class.java.classLoader)!!,
                parcel.readParcelable<StyledText>(BarcodeInfoMapping::class.java.classLoader)!!,
                parcelableCreator<BarcodeItemErrorState>().createFromParcel(parcel),
            )

        override fun newArray(size: Int): Array<BarcodeInfoMapping?> = arrayOfNulls(size)
    }

    /**
     * The mapper is never read from the source map. Colors are built from plain strings. A key
     * that is present with a null or wrongly typed value throws on the cast.
     */
    constructor(
        source: Map<String, Any?>) : this(
        barcodeItemMapper = null,
        sheetColor = if(source.containsKey("sheetColor")) GalleroColor(source["sheetColor"] as String) else GalleroColor("?sbColorSurface"),
        dividerColor = if(source.containsKey("dividerColor")) GalleroColor(source["dividerColor"] as String) else GalleroColor("?sbColorOutline"),
        modalOverlayColor = if(source.containsKey("modalOverlayColor")) GalleroColor(source["modalOverlayColor"] as String) else GalleroColor("?sbColorModalOverlay"),
        loadingMessage = if(source.containsKey("loadingMessage")) StyledText(source["loadingMessage"] as Map<String, Any?>) else  StyledText(
            text = "Loading message for barcode info mapping.",
            color = GalleroColor("?sbColorPrimary")
        ),
        errorState = if(source.containsKey("errorState")) BarcodeItemErrorState(source["errorState"] as Map<String, Any?>) else BarcodeItemErrorState()
    )

    constructor(json: JSONObject) : this(toMap(json))

    /**
     * Colors are serialized without config, and the mapper is not written.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("sheetColor", this.sheetColor.toJson())
        json.put("dividerColor", this.dividerColor.toJson())
        json.put("modalOverlayColor", this.modalOverlayColor.toJson())
        json.put("loadingMessage", this.loadingMessage.toJson(config))
        json.put("errorState", this.errorState.toJson(config))
        return json
    }

    /**
     * Passes the same mapper reference, builds fresh colors from their values, and clones the
     * message and error state.
     */
    fun clone(): BarcodeInfoMapping = BarcodeInfoMapping(
        barcodeItemMapper,
        GalleroColor(sheetColor.value),
        GalleroColor(dividerColor.value),
        GalleroColor(modalOverlayColor.value),
        loadingMessage.clone(),
        errorState.clone()
    )

    override fun describeContents(): Int = 0

    /**
     * Changing this order or the error state's unwrapped write breaks Creator.createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(this.barcodeItemMapper)
        dest.writeParcelable(this.sheetColor, flags)
        dest.writeParcelable(this.dividerColor, flags)
        dest.writeParcelable(this.modalOverlayColor, flags)
        dest.writeParcelable(this.loadingMessage, flags)
        this.errorState.writeToParcel(dest, flags)
    }

}
