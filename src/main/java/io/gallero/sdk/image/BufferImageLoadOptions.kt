/*
 * Holds the crop rectangle, color conversion, canvas color and buffer load mode for loading an
 * image into a buffer, and converts them to and from JSON, a string-keyed map and a Parcel. The
 * JSON constructor flattens its input with toMap and passes it to the map constructor, where one
 * companion helper per property reads its key or falls back to the primary constructor's default.
 * Enums travel as their constant names in both JSON and Parcel form, so renaming a constant stops
 * older data from being read. writeToParcel and createFromParcel must handle the four fields in
 * the same order.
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
data class BufferImageLoadOptions(
    /**
     * A crop rectangle of the loading image.
     */
    var cropRect: Rect = Rect(),

    /**
     * Buffer could desire to hold either a color or gray-scaled data.
     * See [ColorConversion] for the complete list of possible modes.
     */
    var colorConversion: ColorConversion = ColorConversion.ANY_COLOR,

    /**
     * A canvas color that is used to fill the empty space around the loading image.
     */
    var canvasColor: CanvasColor = CanvasColor.WHITE,

    /**
     * Specifies the way of how the data for a new buffer is loaded.
     */
    var loadMode: BufferLoadMode = BufferLoadMode.EAGER
) : Parcelable {
    /**
     * Every key is optional; an empty map gives an empty rect, ANY_COLOR, WHITE and EAGER.
     */
    constructor(source: Map<String, Any?>) : this(
        cropRectFrom(source),
        colorConversionFrom(source),
        canvasColorFrom(source),
        loadModeFrom(source)
    )

    constructor(json: JSONObject) : this(toMap(json))

    override fun describeContents(): Int {
        return 0
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // The crop is stored as x, y, width and height rather than edges; cropRectFrom adds them
        // back, so a round trip keeps the same rect.
        put("cropRect", JSONObject().put("x", cropRect.left).put("y", cropRect.top).put("width", cropRect.width()).put("height", cropRect.height()))
        put("colorConversion", colorConversion.toJson())
        put("canvasColor", canvasColor.toJson())
        put("loadMode", loadMode.toJson())
    }

    /**
     * A new Rect means changing the clone's crop leaves this object untouched; enum constants need
     * no copy.
     */
    fun clone(): BufferImageLoadOptions = BufferImageLoadOptions(cropRect = Rect(cropRect), colorConversion = colorConversion, canvasColor = canvasColor, loadMode = loadMode)

    /**
     * The three strings are read back by position, so swapping two writes would hand, for example,
     * a CanvasColor name to colorConversion, where enumValueOf throws.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(cropRect, flags)
        dest.writeString(colorConversion.name)
        dest.writeString(canvasColor.name)
        dest.writeString(loadMode.name)
    }

    class Creator : Parcelable.Creator<BufferImageLoadOptions> {
        /**
         * The !! throws if the Parcel holds null where a rect or a name is expected.
         */
        override fun createFromParcel(parcel: Parcel): BufferImageLoadOptions = BufferImageLoadOptions(
            cropRect = parcel.readParcelable(BufferImageLoadOptions::class.java.classLoader)!!,
            colorConversion = enumValueOf(parcel.readString()!!),
            canvasColor = enumValueOf(parcel.readString()!!),
            loadMode = enumValueOf(parcel.readString()!!)
        )

        override fun newArray(size: Int): Array<BufferImageLoadOptions?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BufferImageLoadOptions> = Creator()

        @JvmStatic
        fun default() = BufferImageLoadOptions()

        /**
         * x 5, y 0, width 100 and height 50 give Rect(5, 0, 105, 50); a missing inner key fails on
         * the cast to Number.
         */
        private fun cropRectFrom(source: Map<String, Any?>): Rect = if (source.containsKey("cropRect")) {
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

        private fun colorConversionFrom(source: Map<String, Any?>): ColorConversion = if (source.containsKey("colorConversion")) {
            ColorConversion.fromJson(source["colorConversion"] as String)
        } else {
            ColorConversion.ANY_COLOR
        }

        private fun canvasColorFrom(source: Map<String, Any?>): CanvasColor = if (source.containsKey("canvasColor")) {
            CanvasColor.fromJson(source["canvasColor"] as String)
        } else {
            CanvasColor.WHITE
        }

        /**
         * fromJson looks the string up by constant name, so an unknown value throws
         * IllegalArgumentException instead of falling back to EAGER.
         */
        private fun loadModeFrom(source: Map<String, Any?>): BufferLoadMode = if (source.containsKey("loadMode")) {
            BufferLoadMode.fromJson(source["loadMode"] as String)
        } else {
            BufferLoadMode.EAGER
        }
    }
}
