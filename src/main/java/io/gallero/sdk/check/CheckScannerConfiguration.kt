/*
 * Holds the check scanner settings and converts them to and from maps, JSON objects and Android
 * parcels. The map constructor falls back to the same defaults as the primary constructor for each
 * absent key, and the JSON constructor turns the object into a map first. writeToParcel and
 * Creator.createFromParcel must keep one field order: detection mode name, standard count, each
 * standard name, processing mode name. toJson writes the same keys that the map constructor reads.
 */
package io.gallero.sdk.check

import android.os.Parcel
import android.os.Parcelable

import io.gallero.common.toMap
import io.gallero.sdk.common.ProcessingMode
import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONArray
import org.json.JSONObject

data class CheckScannerConfiguration(
        /**
         * The document detection mode. The default value is `DISABLED`.
         */
        var documentDetectionMode: CheckDocumentDetectionMode = CheckDocumentDetectionMode.DISABLED,
        /**
         * The accepted check standards. The default value is an empty list.
         */
        var acceptedCheckStandards: List<CheckStandard> = emptyList(),
        /**
         * The processing mode. The default value is `AUTO`.
         */
        var processingMode: ProcessingMode = ProcessingMode.AUTO
) : Parcelable {

    /**
     * Construct this Configuration from a given map.
     */
    constructor(source: Map<String, Any?>) : this(
            if (source.containsKey("documentDetectionMode")) {
                // A key that is present but holds null or a non-String value makes the cast throw
                // instead of falling back to the default.
                CheckDocumentDetectionMode.fromJson(source["documentDetectionMode"] as String)
            } else CheckDocumentDetectionMode.DISABLED,
            if (source.containsKey("acceptedCheckStandards")) {
                (source["acceptedCheckStandards"] as List<*>).map {
                    CheckStandard.fromJson(it as String)
                }.toList()
            } else emptyList(),
            if (source.containsKey("processingMode")) {
                ProcessingMode.fromJson(source["processingMode"] as String)
            } else ProcessingMode.AUTO
    )

    /**
     * Construct this Configuration from a given json object.
     */
    constructor(json: JSONObject) : this(json.toMap())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Enums are stored by name, and Creator restores them with valueOf, which throws for a
        // name that matches no constant.
        dest.writeString(documentDetectionMode.name)
        // The count tells the reader how many standard names to read before the processing mode.
        // Zero writes no names.
        dest.writeInt(acceptedCheckStandards.size)
        acceptedCheckStandards.forEach {
            dest.writeString(it.name)
        }
        dest.writeString(processingMode.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Restores a configuration written by [writeToParcel].
     */
    class Creator : Parcelable.Creator<CheckScannerConfiguration> {
        override fun createFromParcel(parcel: Parcel): CheckScannerConfiguration {
            // Reads follow the write order exactly, and !! throws if a null string is read.
            val documentDetectionMode = CheckDocumentDetectionMode.valueOf(parcel.readString()!!)
            val size = parcel.readInt()
            // Sizing the list to the stored count avoids regrowth while reading.
            val acceptedCheckStandards = ArrayList<CheckStandard>(size)
            repeat(size) {
                acceptedCheckStandards.add(CheckStandard.valueOf(parcel.readString()!!))
            }
            val processingMode = ProcessingMode.valueOf(parcel.readString()!!)
            return CheckScannerConfiguration(documentDetectionMode, acceptedCheckStandards, processingMode)
        }

        override fun newArray(size: Int): Array<CheckScannerConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckScannerConfiguration> = Creator()

        /**
         * Returns a newly created default configuration.
         */
        @JvmStatic
        fun default() = CheckScannerConfiguration()
    }

    /**
     * Each enum goes through its toJson, and the standards become a JSON array in list order. An
     * empty list gives an empty array.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("documentDetectionMode", documentDetectionMode.toJson())

        val acceptedCheckStandardsArray = JSONArray()
        acceptedCheckStandards.forEach {
            acceptedCheckStandardsArray.put(it.toJson())
        }
        json.put("acceptedCheckStandards", acceptedCheckStandardsArray)

        json.put("processingMode", processingMode.toJson())

        return json
    }


    /**
     * Returns a copy of this configuration.
     */
    fun clone() : CheckScannerConfiguration {
        // The standards are copied into a new ArrayList, so the clone does not share the list
        // instance with this configuration.
        return CheckScannerConfiguration(this.documentDetectionMode, ArrayList(this.acceptedCheckStandards), this.processingMode)
    }

}
