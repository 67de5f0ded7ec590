/*
 * Holds five guidance texts for the document data extractor, each defaulting to a "?"-prefixed
 * key, and converts them to and from a map, a JSONObject and a Parcel. The JSON constructor turns
 * the object into a map and hands it to the map constructor, which fills only the keys present.
 * toJson writes those same five keys, so its output can be read back through the JSON constructor.
 */
package io.gallero.sdk.ui_v2.documentdata.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

data class DocumentDataExtractorGuidanceStates(
    var noDocumentFound: String = "?documentUserGuidanceNoDocumentFound",
    var scanningProgress: String = "?documentUserGuidanceScanningProgress",
    var tooDark: String = "?documentUserGuidanceTooDark",
    var tooSmall: String = "?documentUserGuidanceTooSmall",
    var badPerspective: String = "?documentUserGuidanceBadPerspective",
) : Parcelable {

    /**
     * Each absent key keeps its default, and each present key must hold a String or the cast
     * throws; for example {"tooDark": "Too dark"} sets only tooDark, and the other four keep their
     * defaults.
     */
    constructor(source: Map<String, Any?>) : this(
        noDocumentFound = if (source.containsKey("noDocumentFound")) source["noDocumentFound"] as String else "?documentUserGuidanceNoDocumentFound",
        scanningProgress = if (source.containsKey("scanningProgress")) source["scanningProgress"] as String else "?documentUserGuidanceScanningProgress",
        tooDark = if (source.containsKey("tooDark")) source["tooDark"] as String else "?documentUserGuidanceTooDark",
        tooSmall = if (source.containsKey("tooSmall")) source["tooSmall"] as String else "?documentUserGuidanceTooSmall",
        badPerspective = if (source.containsKey("badPerspective")) source["badPerspective"] as String else "?documentUserGuidanceBadPerspective",
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val obj = JSONObject()
        obj.put("noDocumentFound", noDocumentFound)
        obj.put("scanningProgress", scanningProgress)
        obj.put("tooDark", tooDark)
        obj.put("tooSmall", tooSmall)
        obj.put("badPerspective", badPerspective)
        return obj
    }

    /**
     * All fields are Strings, so copying them gives a separate instance whose vars can be
     * reassigned without changing this one.
     */
    fun clone(): DocumentDataExtractorGuidanceStates = DocumentDataExtractorGuidanceStates(
        noDocumentFound,
        scanningProgress,
        tooDark,
        tooSmall,
        badPerspective,
    )

    /**
     * The write order here must match the read order in createFromParcel, since a Parcel stores
     * values by position, not by name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(noDocumentFound)
        parcel.writeString(scanningProgress)
        parcel.writeString(tooDark)
        parcel.writeString(tooSmall)
        parcel.writeString(badPerspective)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmStatic
        fun default() = DocumentDataExtractorGuidanceStates()

        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDataExtractorGuidanceStates> = object : Parcelable.Creator<DocumentDataExtractorGuidanceStates> {
            // Reads the five strings in the order writeToParcel wrote them, so they land in the
            // constructor's parameter order.
            override fun createFromParcel(parcel: Parcel): DocumentDataExtractorGuidanceStates = DocumentDataExtractorGuidanceStates(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )

            override fun newArray(size: Int): Array<DocumentDataExtractorGuidanceStates?> = arrayOfNulls(size)
        }
    }
}
