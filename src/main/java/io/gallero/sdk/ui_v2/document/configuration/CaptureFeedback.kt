/*
 * Holds the capture feedback settings, a camera blink flag and a page snap feedback mode, and
 * converts them to and from JSON, string-keyed maps and Android parcels. The JSON constructor
 * turns its input into a map and uses the map constructor, and toJson writes the same two keys
 * that constructor reads.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class CaptureFeedback(
    var cameraBlinkEnabled: Boolean = true,
    var snapFeedbackMode: PageSnapFeedbackMode = PageSnapFunnelAnimation()
    ) : Parcelable {
    companion object {
        @JvmStatic
        fun default() = CaptureFeedback()
        @JvmField
        val CREATOR = object: Parcelable.Creator<CaptureFeedback> {
            // Reads the flag as an int and then the mode, in the order writeToParcel writes them.
            // A null mode fails the non-null assertion.
            override fun createFromParcel(p0: Parcel) = CaptureFeedback(
                p0.readInt() != 0 ,
                p0.readParcelable<PageSnapFeedbackMode>(CaptureFeedback::class.java.classLoader)!!,
            )

            override fun newArray(p0: Int) = arrayOfNulls<CaptureFeedback>(p0)
        }
    }
    constructor(source: Map<String, *>): this(
        if (source.containsKey("cameraBlinkEnabled"))
            source["cameraBlinkEnabled"] as Boolean
        else
            true,
        if (source.containsKey("snapFeedbackMode"))
            PageSnapFeedbackMode(source["snapFeedbackMode"] as Map<String, *>)
        else
            PageSnapFunnelAnimation()
    )

    constructor(json: JSONObject): this(json.toMap())

    override fun describeContents() = 0
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
        put("cameraBlinkEnabled", cameraBlinkEnabled)
        put("snapFeedbackMode", snapFeedbackMode.toJson(config))
    }
    /**
     * The mode is copied through its own clone rather than shared, so changing the copy's mode
     * leaves this instance untouched.
     */
    fun clone() = CaptureFeedback(cameraBlinkEnabled, snapFeedbackMode.clone())

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeInt(if (cameraBlinkEnabled) 1 else 0)
        parcel.writeParcelable(snapFeedbackMode, p1)
    }
}
