/*
 * Holds one intro-list row, pairing an IntroImage with its StyledText caption, and converts it to
 * and from maps, JSON and Parcels. toJson nests each part's JSON under "image" and "text". The map
 * constructor rebuilds the image through IntroImage's type dispatch and the text through
 * StyledText's map constructor. The Parcel methods write and read the two parts in a fixed order.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONException
import org.json.JSONObject

data class IntroListEntry(var image: IntroImage = NoIntroImage(), var text: StyledText = StyledText(text = "?cameraIntroDescription", color = GalleroColor("?sbColorOnSurface", false))) :
    Parcelable {
    constructor(source: Map<String, Any?>) : this(
        image = if (source.containsKey("image")) {
            IntroImage(source["image"] as Map<String, Any?>)
        } else NoIntroImage(),
        text = if (source.containsKey("text")) {
            StyledText(source["text"] as Map<String, Any?>)
        } else StyledText(text = "?cameraIntroDescription", color = GalleroColor("?sbColorOnSurface", false))
    )

    /**
     * @param[json] JSONObject
     */
    @Throws(JSONException::class)
    internal constructor(json: JSONObject) : this(toMap(json = json))

    override fun describeContents(): Int {
        return 0
    }

    /**
     * @param[config] JSONConfiguration = io.gallero.sdk.common.ToJsonConfiguration.default
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration =  ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("image",  image.toJson(config))
            put("text",  text.toJson(config))

        }
    }

    fun clone(): IntroListEntry {
        // Each part goes through its own clone instead of being shared by reference.
        return IntroListEntry(image = image.clone(), text = text.clone())
    }
    companion object {
        @JvmStatic
        fun default(): IntroListEntry {
            return IntroListEntry()
        }
        @JvmField
        val CREATOR = object : Parcelable.Creator<IntroListEntry> {
              override fun createFromParcel(parcel: Parcel): IntroListEntry {
                  // Reads the image and then the text, in the order writeToParcel wrote them. The
                  // !! throws if either comes back null.
                  return IntroListEntry(
                    parcel.readParcelable<IntroImage>(IntroListEntry::class.java.classLoader)!!,
                    parcel.readParcelable<StyledText>(IntroListEntry::class.java.classLoader)!!
                    )
              }

              override fun newArray(size: Int): Array<IntroListEntry?> {
                  return arrayOfNulls(size)
              }
          }
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(image, flags)
        dest.writeParcelable(text, flags)

      }
}
