/*
 * Describes the ID-card intro image, a subtype with no fields, so every instance is
 * interchangeable and its only state is the constant _type tag. toJson writes just that tag, and a
 * Parcel carries one placeholder int that CREATOR reads back before returning a fresh instance.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

class IdCardIntroImage() : IntroImage(), Parcelable {
    /**
     * The map is taken so the parent's type dispatch can call this constructor, but nothing in it
     * is read because there are no fields to fill.
     */
    internal constructor(source: Map<String, Any?>) : this()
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
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type",  _type)

        }
    }
    /**
     * This must equal the name the parent's factory matches on, so the JSON from toJson maps back
     * to this class.
     */
    override val `_type`: String = "IdCardIntroImage"

    /**
     * With no state to copy, a new instance is a full copy.
     */
    override fun clone(): IdCardIntroImage {
        return IdCardIntroImage()
    }
    companion object {
        @JvmStatic
        fun default(): IdCardIntroImage {
            return IdCardIntroImage()
        }
        @JvmField
        val CREATOR = object : Parcelable.Creator<IdCardIntroImage> {
              override fun createFromParcel(parcel: Parcel): IdCardIntroImage {
                  parcel.readInt()  // skip the marker written by writeToParcel
                  return IdCardIntroImage()
              }

              override fun newArray(size: Int): Array<IdCardIntroImage?> {
                  return arrayOfNulls(size)
              }
          }
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
          dest.writeInt(1) // marker, the class has no fields to write
      }
}
