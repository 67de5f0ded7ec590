/*
 * Holds a finder style with a stroke color, stroke width and corner radius, and extends
 * FinderStyle. It is built from defaults, from a Map, or from a JSONObject that goes through
 * toMap. It serializes to JSON tagged with "_type", and it parcels by putting the color's own
 * parcel data ahead of two doubles. Its clone builds a fresh GalleroColor, so the copy and the
 * original never share a color instance.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class FinderCorneredStyle constructor(var strokeColor: GalleroColor =GalleroColor("#FFFFFFFF", false), var strokeWidth: Double = 3.0, var cornerRadius: Double = 10.0
) :
FinderStyle(), Parcelable {
    override fun describeContents(): Int {
       return 0;
    }
    /**
     * Matches the literal that toJson writes under "_type", so the two must be changed together.
     */
    override val _type: String = "FinderCorneredStyle"
    
    /**
     * Missing keys keep their defaults, so {"strokeWidth": 2} gives width 2.0 and radius 10.0. A
     * present strokeColor must be a String, and a present width or radius must be a Number, or the
     * cast throws.
     */
    constructor(source: Map<String,Any?>):this() { 
        if (source.containsKey("strokeColor")) {
            this.strokeColor = GalleroColor(source["strokeColor"] as String, false)
        }
        if (source.containsKey("strokeWidth")) {
            this.strokeWidth = (source["strokeWidth"] as Number).toDouble()
        }
        if (source.containsKey("cornerRadius")) {
            this.cornerRadius = (source["cornerRadius"] as Number).toDouble()
        }
    } 

    constructor(json: JSONObject):this(toMap(json)) 

    /**
     * The color is written as the nested result of its own toJson, not as a plain string, and the
     * numeric fields follow under the names the map constructor reads.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val obj = JSONObject()
        obj.put("_type", "FinderCorneredStyle")
        obj.put("strokeColor", this.strokeColor.toJson())
        obj.put("strokeWidth", this.strokeWidth)
        obj.put("cornerRadius", this.cornerRadius)
        return obj
    }

    /**
     * Builds the copy's color from strokeColor.value through the single-argument GalleroColor
     * constructor, instead of reusing the same object.
     */
    override fun clone(): FinderCorneredStyle {
        return FinderCorneredStyle(GalleroColor(this.strokeColor.value),this.strokeWidth,this.cornerRadius)
    } 
    

    /**
     * The color is written by its own writeToParcel, followed by two doubles. createFromParcel
     * must read the color through GalleroColor.CREATOR first, then width and radius in the same
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        strokeColor.writeToParcel(dest, flags)
        dest.writeDouble(strokeWidth)
        dest.writeDouble(cornerRadius)
    }

    companion object {
        
        @JvmField
        val CREATOR: Parcelable.Creator<FinderCorneredStyle> = object : Parcelable.Creator<FinderCorneredStyle> {
            override fun createFromParcel(parcel: Parcel): FinderCorneredStyle {
                 // Arguments evaluate left to right, so the color is read from the parcel before
                 // the width and then the radius.
                 return FinderCorneredStyle(GalleroColor.CREATOR.createFromParcel(parcel),parcel.readDouble(),parcel.readDouble())
            }

            override fun newArray(size: Int): Array<FinderCorneredStyle?> {
                return arrayOfNulls(size)
            }
        } 
        
            @JvmStatic
            fun default(): FinderCorneredStyle {
                return FinderCorneredStyle()
            }
         
    }

}
