package io.gallero.sdk.documentscanner

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class PartiallyVisibleDocumentConfiguration(
    /**
     * Whether partially visible documents are allowed or not.
     */
    var allowPartiallyVisibleDocuments: Boolean = false,
    /**
     * A time, in milliseconds, needs to accumulate a good or bad rectangle detected before it's considered final.
     */
    var accumulationDuration: Int = 700,
    /**
     * A time, in milliseconds, before a detected rectangle will disappear if it vanishes.
     */
    var retentionTime: Int = 1500,
    /**
     * In case of partially visible sides of a document were detected, this parameter specifies which minimal brightness of the analyzed live preview frame a partial detection decision is based on.
     * Define a higher value to ignore partial detections in dark frames.
     */
    var minimumBrightness: Int = 0
) : Parcelable {
    companion object {
        @JvmStatic
        fun default(): PartiallyVisibleDocumentConfiguration = PartiallyVisibleDocumentConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<PartiallyVisibleDocumentConfiguration> = Creator()
    }

    class Creator : Parcelable.Creator<PartiallyVisibleDocumentConfiguration> {
        /**
         * Fields are read in the same order writeToParcel writes them. Any nonzero int reads back
         * as true.
         */
        override fun createFromParcel(parcel: Parcel): PartiallyVisibleDocumentConfiguration =
            PartiallyVisibleDocumentConfiguration(
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )

        override fun newArray(size: Int): Array<PartiallyVisibleDocumentConfiguration?> = arrayOfNulls(size)
    }

    /**
     * A missing key falls back to the same default as the primary constructor (false, 700, 1500,
     * 0). A key that is present but holds null or the wrong type makes the cast throw. Any Number
     * is accepted and truncated by toInt, so 700.9 becomes 700.
     */
    constructor(source: Map<String, Any?>) : this(
        allowPartiallyVisibleDocuments = if (source.containsKey("allowPartiallyVisibleDocuments")) source["allowPartiallyVisibleDocuments"] as Boolean else false,
        accumulationDuration = if (source.containsKey("accumulationDuration")) (source["accumulationDuration"] as Number).toInt() else 700,
        retentionTime = if (source.containsKey("retentionTime")) (source["retentionTime"] as Number).toInt() else 1500,
        minimumBrightness = if (source.containsKey("minimumBrightness")) (source["minimumBrightness"] as Number).toInt() else 0
    )

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Keys match those read by the map constructor, so the output can be passed back through the
     * JSONObject constructor.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject().apply {
            put("allowPartiallyVisibleDocuments", allowPartiallyVisibleDocuments)
            put("accumulationDuration", accumulationDuration)
            put("retentionTime", retentionTime)
            put("minimumBrightness", minimumBrightness)
        }
        return json
    }

    override fun describeContents(): Int = 0

    /**
     * The write order must stay in step with Creator.createFromParcel. The boolean is stored as 1
     * or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (allowPartiallyVisibleDocuments) 1 else 0)
        dest.writeInt(accumulationDuration)
        dest.writeInt(retentionTime)
        dest.writeInt(minimumBrightness)
    }

    /**
     * Every field is a primitive, so the copy shares no mutable state with this instance.
     */
    fun clone(): PartiallyVisibleDocumentConfiguration =
        PartiallyVisibleDocumentConfiguration(allowPartiallyVisibleDocuments, accumulationDuration, retentionTime, minimumBrightness)

}
