/*
 * Holds the crop rectangle, origin, canvas color and rotation used when loading a raw image, and
 * converts them to and from a key/value map or JSONObject and an Android Parcel. Any key absent
 * from the input map gets the same default as the primary constructor. The Parcel form writes the
 * Rect and then three enum names in one fixed order, which Creator reads back in that same order.
 */
package io.gallero.sdk.image

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class RawImageLoadOptions(
    var cropRect: Rect = Rect(),
    var origin: ImageOrigin = ImageOrigin.TOP_LEFT,
    var canvasColor: CanvasColor = CanvasColor.WHITE,
    var orientation: ImageRotation = ImageRotation.NONE
) : Parcelable {

    /**
     * The map stores the crop as x, y, width and height, and these become Rect edges: x=10, y=20,
     * width=30, height=40 gives Rect(10, 20, 40, 60). A key that is present but holds a value of
     * the wrong type fails its cast.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("cropRect"))
            (source["cropRect"] as Map<String, Any?>).let {
                val left = (it["x"] as Number).toInt()
                val top = (it["y"] as Number).toInt()
                val right = (it["x"] as Number).toInt() + (it["width"] as Number).toInt()
                val bottom = (it["y"] as Number).toInt() + (it["height"] as Number).toInt()
                Rect(left, top, right, bottom)
            } else
            Rect(),
        if (source.containsKey("origin"))
            ImageOrigin.fromJson(source["origin"] as String)
        else
            ImageOrigin.TOP_LEFT,
        if (source.containsKey("canvasColor"))
            CanvasColor.fromJson(source["canvasColor"] as String)
        else
            CanvasColor.WHITE,
        if (source.containsKey("orientation"))
            ImageRotation.fromJson(source["orientation"] as String)
        else
            ImageRotation.NONE
    )

    override fun describeContents(): Int = 0

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // Converts the edges back to the map's x/y/width/height form, so Rect(10, 20, 40, 60)
        // yields width 30 and height 40.
        put("cropRect", cropRect.run {
            JSONObject()
                .put("x", left)
                .put("y", top)
                .put("width", width())
                .put("height", height())
        })
        put("origin", origin.toJson())
        put("canvasColor", canvasColor.toJson())
        put("orientation", orientation.toJson())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RawImageLoadOptions> = Creator()

        @JvmStatic
        fun default(): RawImageLoadOptions =
            RawImageLoadOptions()
    }

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * The Rect is copied, so changing the clone's cropRect leaves this instance unchanged.
     */
    fun clone(): RawImageLoadOptions =
        RawImageLoadOptions(
            Rect(cropRect),
            origin,
            canvasColor,
            orientation
        )

    class Creator : Parcelable.Creator<RawImageLoadOptions> {
        // Any enum name that valueOf does not recognize throws IllegalArgumentException.
        override fun createFromParcel(parcel: Parcel): RawImageLoadOptions =
            RawImageLoadOptions(
                parcel.readParcelable<Rect>(RawImageLoadOptions::class.java.classLoader)!!,
                ImageOrigin.valueOf(parcel.readString()!!),
                CanvasColor.valueOf(parcel.readString()!!),
                ImageRotation.valueOf(parcel.readString()!!)
            )

        override fun newArray(size: Int): Array<RawImageLoadOptions?> =
            arrayOfNulls(size)
    }

    /**
     * Enums are written by name, and this order must match createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) { dest.apply {
        writeParcelable(cropRect, flags)
        writeString(origin.name)
        writeString(canvasColor.name)
        writeString(orientation.name)
    }}
}
