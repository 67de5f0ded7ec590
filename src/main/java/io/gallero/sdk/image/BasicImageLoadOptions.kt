/*
 * Holds the crop rectangle and canvas color for an image load, and converts them to and from JSON,
 * a string-keyed map and a Parcel. The JSON constructor flattens its input with toMap and hands it
 * to the map constructor. There, the companion helpers fill each property from its key, or fall
 * back to the same defaults as the primary constructor. toJson writes the crop as x, y, width and
 * height, which cropRectFrom turns back into edges, so toJson output can be fed back to the JSON
 * constructor.
 */
package io.gallero.sdk.image

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlin.jvm.JvmStatic
import org.json.JSONObject

@Suppress("unused")
data class BasicImageLoadOptions(
    /**
     * A crop rectangle of the loading image.
     */
    var cropRect: Rect = Rect(),

    /**
     * A canvas color that is used to fill the empty space around the loading image.
     */
    var canvasColor: CanvasColor = CanvasColor.WHITE
) : Parcelable {
    /**
     * A missing key yields the default for that property, but a key that is present with the wrong
     * type fails on the cast.
     */
    constructor(source: Map<String, Any?>) : this(
        cropRectFrom(source),
        canvasColorFrom(source)
    )

    constructor(json: JSONObject) : this(toMap(json))

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Width and height are derived by Rect, so a rect with left 10 and right 40 is written as x
     * 10, width 30.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("cropRect", JSONObject().put("x", cropRect.left).put("y", cropRect.top).put("width", cropRect.width()).put("height", cropRect.height()))
        put("canvasColor", canvasColor.toJson())
    }

    /**
     * The Rect is copied because it is mutable; the data class copy() would share one Rect
     * instance between both objects.
     */
    fun clone(): BasicImageLoadOptions = BasicImageLoadOptions(cropRect = Rect(cropRect), canvasColor = canvasColor)

    /**
     * The order here must match createFromParcel: the rect first, then the enum constant name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(cropRect, flags)
        dest.writeString(canvasColor.name)
    }

    class Creator : Parcelable.Creator<BasicImageLoadOptions> {
        /**
         * The !! throws if the Parcel yields a null rect or string, and enumValueOf throws if the
         * string names no constant.
         */
        override fun createFromParcel(parcel: Parcel) = BasicImageLoadOptions(
            cropRect = parcel.readParcelable(BasicImageLoadOptions::class.java.classLoader)!!,
            canvasColor = enumValueOf(parcel.readString()!!)
        )

        override fun newArray(size: Int): Array<BasicImageLoadOptions?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BasicImageLoadOptions> = Creator()

        @JvmStatic
        fun default() = BasicImageLoadOptions()

        /**
         * Converts x, y, width and height to edges, so x 10, y 20, width 30, height 40 give
         * Rect(10, 20, 40, 60). Any missing inner key fails on the cast to Number.
         */
        private fun cropRectFrom(source: Map<String, Any?>): Rect =
            if (source.containsKey("cropRect")) {
                val map = source["cropRect"] as Map<String, Any?>
                Rect(
                    (map["x"] as Number).toInt(),
                    (map["y"] as Number).toInt(),
                    (map["x"] as Number).toInt() + (map["width"] as Number).toInt(),
                    (map["y"] as Number).toInt() + (map["height"] as Number).toInt()
                )
            } else {
                Rect()
            }

        private fun canvasColorFrom(source: Map<String, Any?>): CanvasColor = if (source.containsKey("canvasColor")) {
            CanvasColor.fromJson(source["canvasColor"] as String)
        } else {
            CanvasColor.WHITE
        }
    }
}
