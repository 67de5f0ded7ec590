/*
 * Holds the settings for loading an image from a path: crop rectangle, color conversion, canvas
 * color, load mode, encryption mode and an optional decrypter. Instances are built from a map or a
 * JSONObject, written back with toJson, copied with clone and passed through a Parcel. The map and
 * JSON form describes the crop as x, y, width and height, while the Rect stores left, top, right
 * and bottom. Neither toJson, the map constructor nor the Parcel path carries the decrypter, so it
 * is null after a round trip.
 */
package io.gallero.sdk.image

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.persistence.fileio.CoreStreamProvider
import org.json.JSONObject

data class PathImageLoadOptions(
    var cropRect: Rect = Rect(),
    var colorConversion: ColorConversion = ColorConversion.ANY_COLOR,
    var canvasColor: CanvasColor = CanvasColor.WHITE,
    var loadMode: PathLoadMode = PathLoadMode.EAGER,
    var encryptionMode: EncryptionMode = EncryptionMode.AUTO,
    var decrypter: CoreStreamProvider? = null
) : Parcelable {
    companion object {
        @JvmStatic
        fun default_(): PathImageLoadOptions {
            return PathImageLoadOptions()
        }

        @JvmField
        val CREATOR: android.os.Parcelable.Creator<PathImageLoadOptions> = object : Parcelable.Creator<PathImageLoadOptions> {
            // Reads values in the exact order writeToParcel writes them: the Rect first, then four
            // enum names; reordering one side without the other breaks decoding.
            override fun createFromParcel(parcel: Parcel): PathImageLoadOptions {
                // The decrypter is not parceled and falls back to its default
                return PathImageLoadOptions(
                    cropRect = parcel.readParcelable<Rect>(PathImageLoadOptions::class.java.classLoader) as Rect,
                    colorConversion = ColorConversion.valueOf(parcel.readString()!!),
                    canvasColor = CanvasColor.valueOf(parcel.readString()!!),
                    loadMode = PathLoadMode.valueOf(parcel.readString()!!),
                    encryptionMode = EncryptionMode.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<PathImageLoadOptions?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Each missing key falls back to the same default as the primary constructor; a present key
     * with the wrong type fails the cast and throws.
     */
    constructor(source: Map<String, Any?>) : this(
        cropRect = if (source.contains("cropRect")) (source["cropRect"] as Map<String, Any?>).let {
            // Turns width and height into right and bottom edges, so x=10, y=20, width=100,
            // height=50 becomes Rect(10, 20, 110, 70).
            Rect(
                (it["x"] as Number).toInt(),
                (it["y"] as Number).toInt(),
                (it["x"] as Number).toInt() + (it["width"] as Number).toInt(),
                (it["y"] as Number).toInt() + (it["height"] as Number).toInt()
            )
        } else Rect(),
        colorConversion = if (source.contains("colorConversion")) ColorConversion.fromJson(source["colorConversion"] as String) else ColorConversion.ANY_COLOR,
        canvasColor = if (source.contains("canvasColor")) CanvasColor.fromJson(source["canvasColor"] as String) else CanvasColor.WHITE,
        loadMode = if (source.contains("loadMode")) PathLoadMode.fromJson(source["loadMode"] as String) else PathLoadMode.EAGER,
        encryptionMode = if (source.contains("encryptionMode")) EncryptionMode.fromJson(source["encryptionMode"] as String) else EncryptionMode.AUTO
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun describeContents(): Int = 0

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val buffer = JSONObject()
        // Reverses the map constructor: Rect(10, 20, 110, 70) is written as x=10, y=20, width=100,
        // height=50.
        val rect = JSONObject()
            .put("x", cropRect.left)
            .put("y", cropRect.top)
            .put("width", cropRect.width())
            .put("height", cropRect.height())
        buffer.put("cropRect", rect)
        buffer.put("colorConversion", colorConversion.toJson())
        buffer.put("canvasColor", canvasColor.toJson())
        buffer.put("loadMode", loadMode.toJson())
        buffer.put("encryptionMode", encryptionMode.toJson())
        return buffer
    }

    /**
     * Copies the mutable Rect so that editing the clone's crop leaves this instance unchanged; the
     * decrypter reference is shared.
     */
    fun clone(): PathImageLoadOptions {
        return PathImageLoadOptions(
            cropRect = Rect(cropRect),
            colorConversion = colorConversion,
            canvasColor = canvasColor,
            loadMode = loadMode,
            encryptionMode = encryptionMode,
            decrypter = decrypter
        )
    }

    /**
     * Enums are written by name so that valueOf in createFromParcel can read them back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(cropRect, flags)
        dest.writeString(colorConversion.name)
        dest.writeString(canvasColor.name)
        dest.writeString(loadMode.name)
        dest.writeString(encryptionMode.name)
    }

}
