/*
 * Holds four mutable Double insets that can be built from defaults, from a Map, or from a
 * JSONObject that toMap first turns into a Map for the map constructor. The insets are written
 * back out as JSON by toJson, or passed between components as a Parcelable. The JSON keys and the
 * parcel field order (top, left, bottom, right) must stay the same on the writing and reading
 * sides.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class EdgeInsets  
     constructor(var top: Double = 0.0, var left: Double = 0.0, var bottom: Double = 0.0, var right: Double = 0.0) :
Parcelable {
    override fun describeContents(): Int {
       return 0;
    }
    
    // A key missing from the map keeps its 0.0 default, and a present key must hold a Number or
    // the cast throws; for example {"top": 8} gives top 8.0 and the other three insets 0.0.
    constructor(source: Map<String,Any?>):this() { 
        if (source.containsKey("top")) {
            this.top = (source["top"] as Number).toDouble()
        }
        if (source.containsKey("left")) {
            this.left = (source["left"] as Number).toDouble()
        }
        if (source.containsKey("bottom")) {
            this.bottom = (source["bottom"] as Number).toDouble()
        }
        if (source.containsKey("right")) {
            this.right = (source["right"] as Number).toDouble()
        }
    } 

    constructor(json: JSONObject):this(toMap(json)) 

    // Writes the same four keys that the map constructor reads, so an EdgeInsets(top = 8.0)
    // becomes {"top":8.0,"left":0.0,"bottom":0.0,"right":0.0} and reads back unchanged.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val obj = JSONObject()
        obj.put("top", this.top)
        obj.put("left", this.left)
        obj.put("bottom", this.bottom)
        obj.put("right", this.right)
        return obj
    }

    // Returns a separate instance, so assigning to the copy's var fields leaves the original
    // untouched.
    fun clone(): EdgeInsets {
        return EdgeInsets(this.top,this.left,this.bottom,this.right)
    } 
    

    // The field order here is the order CREATOR reads them back, so both sides must change
    // together.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(top)
        dest.writeDouble(left)
        dest.writeDouble(bottom)
        dest.writeDouble(right)
    }

    companion object {
        
        @JvmField
        val CREATOR: Parcelable.Creator<EdgeInsets> = object : Parcelable.Creator<EdgeInsets> {
            override fun createFromParcel(parcel: Parcel): EdgeInsets {
                 // Kotlin evaluates arguments left to right, so the four reads fill top, left,
                 // bottom and right in the order they were written.
                 return EdgeInsets(parcel.readDouble(),parcel.readDouble(),parcel.readDouble(),parcel.readDouble())
            }

            override fun newArray(size: Int): Array<EdgeInsets?> {
                return arrayOfNulls(size)
            }
        } 
        
            @JvmStatic
            fun default(): EdgeInsets {
                return EdgeInsets()
            }
         
    }

}
