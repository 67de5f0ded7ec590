/*
 * Holds one editable text for each guidance state and converts the set to and from a key-value
 * map, a JSONObject (read through that map) and an Android Parcel. Every field has a default, so a
 * map or JSON holding only some keys fills the rest from the defaults. The map constructor and
 * toJson use the same thirteen keys, and writeToParcel and CREATOR use the same field order.
 * Adding or renaming a field means changing all four of these, plus clone.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Guidance Configuration
 */
data class UserGuidanceStates(
    /** Guidance text shown on screen when no document was found */
    var noDocumentFound: String = "?cameraUserGuidanceNoDocumentFound",

    /** Guidance text shown on screen when the document has already been cropped */
    var alreadyCropped: String = "?cameraUserGuidanceAlreadyCropped",

    /** Guidance text shown on screen for bad aspect ratio documents */
    var badAspectRatio: String = "?cameraUserGuidanceBadAspectRatio",

    /** Guidance text shown on screen for bad angles  */
    var badAngles: String = "?cameraUserGuidanceBadAngles",

    /** Guidance text shown on screen for orientation mismatch */
    var orientationMismatch: String = "?cameraUserGuidanceOrientationMismatch",

    /** Guidance text shown on screen for off center text */
    var textHintOffCenter: String = "?cameraUserGuidanceTextHintOffCenter",

    /** Guidance text shown on screen for too small documents */
    var tooSmall: String = "?cameraUserGuidanceTooSmall",

    /** Guidance text shown on screen for too noisy scenes */
    var tooNoisy: String = "?cameraUserGuidanceTooNoisy",

    /** Guidance text shown on screen for too dark scenes */
    var tooDark: String = "?cameraUserGuidanceTooDark",

    /** Guidance text shown on screen in energy save mode */
    var energySaveMode: String = "?cameraUserGuidanceEnergySaveMode",

    /** Guidance text shown on screen when a document is ready to scan */
    var readyToCapture: String = "?cameraUserGuidanceReadyToCapture",

    /** Guidance text shown on screen while the library is capturing an image of the document */
    var capturing: String = "?cameraUserGuidanceReadyToCapture",

    /** Guidance text shown on screen when a document is ready to manually capture. */
    var captureManual: String = "?cameraUserGuidanceReadyToCaptureManual"
) : Parcelable {
    /**
     * Each field takes the map value only when its key is present, and a missing key falls back to
     * the same default the primary constructor uses. A key that is present but holds null or a
     * non-String value makes the cast throw instead of falling back. For example, {"tooDark": 5}
     * fails, while {} gives an all-default object.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("noDocumentFound")) source["noDocumentFound"] as String else "?cameraUserGuidanceNoDocumentFound",
        if (source.containsKey("alreadyCropped")) source["alreadyCropped"] as String else "?cameraUserGuidanceAlreadyCropped",
        if (source.containsKey("badAspectRatio")) source["badAspectRatio"] as String else "?cameraUserGuidanceBadAspectRatio",
        if (source.containsKey("badAngles")) source["badAngles"] as String else "?cameraUserGuidanceBadAngles",
        if (source.containsKey("orientationMismatch")) source["orientationMismatch"] as String else "?cameraUserGuidanceOrientationMismatch",
        if (source.containsKey("textHintOffCenter")) source["textHintOffCenter"] as String else "?cameraUserGuidanceTextHintOffCenter",
        if (source.containsKey("tooSmall")) source["tooSmall"] as String else "?cameraUserGuidanceTooSmall",
        if (source.containsKey("tooNoisy")) source["tooNoisy"] as String else "?cameraUserGuidanceTooNoisy",
        if (source.containsKey("tooDark")) source["tooDark"] as String else "?cameraUserGuidanceTooDark",
        if (source.containsKey("energySaveMode")) source["energySaveMode"] as String else "?cameraUserGuidanceEnergySaveMode",
        if (source.containsKey("readyToCapture")) source["readyToCapture"] as String else "?cameraUserGuidanceReadyToCapture",
        if (source.containsKey("capturing")) source["capturing"] as String else "?cameraUserGuidanceReadyToCapture",
        if (source.containsKey("captureManual")) source["captureManual"] as String else "?cameraUserGuidanceReadyToCaptureManual"
    )

    /**
     * Converts the JSON object with toMap and passes the result to the map constructor, so the
     * same key and default rules apply.
     */
    constructor(json: JSONObject) : this(json.toMap())


    /**
     * Writes all thirteen fields under the same keys the map constructor reads, so passing the
     * result to the JSONObject constructor rebuilds an object with the same texts.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("noDocumentFound", noDocumentFound)
        json.put("alreadyCropped", alreadyCropped)
        json.put("badAspectRatio", badAspectRatio)
        json.put("badAngles", badAngles)
        json.put("orientationMismatch", orientationMismatch)
        json.put("textHintOffCenter", textHintOffCenter)
        json.put("tooSmall", tooSmall)
        json.put("tooNoisy", tooNoisy)
        json.put("tooDark", tooDark)
        json.put("energySaveMode", energySaveMode)
        json.put("readyToCapture", readyToCapture)
        json.put("capturing", capturing)
        json.put("captureManual", captureManual)
        return json
    }

    /**
     * Builds a new instance from the current field values. The fields are immutable Strings, so
     * reassigning a var on either object later does not affect the other. This gives the same
     * result as calling copy() with no arguments.
     */
    fun clone(): UserGuidanceStates = UserGuidanceStates(
        noDocumentFound, alreadyCropped, badAspectRatio, badAngles, orientationMismatch,
        textHintOffCenter, tooSmall, tooNoisy, tooDark, energySaveMode, readyToCapture,
        capturing, captureManual
    )

    /**
     * Returns 0 because the parcel carries only strings and no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Writes the fields in constructor parameter order, and createFromParcel reads them back by
     * position in that same order. Reordering a write, or adding one without the matching read,
     * shifts every later field into the wrong property.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(noDocumentFound)
            writeString(alreadyCropped)
            writeString(badAspectRatio)
            writeString(badAngles)
            writeString(orientationMismatch)
            writeString(textHintOffCenter)
            writeString(tooSmall)
            writeString(tooNoisy)
            writeString(tooDark)
            writeString(energySaveMode)
            writeString(readyToCapture)
            writeString(capturing)
            writeString(captureManual)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserGuidanceStates> = object : Parcelable.Creator<UserGuidanceStates> {
            // Reads the thirteen strings in the order writeToParcel wrote them and passes them by
            // position to the primary constructor. A null read makes the String cast throw.
            override fun createFromParcel(parcel: Parcel): UserGuidanceStates {
                return with(parcel) {
                    UserGuidanceStates(
                        readString() as String, readString() as String, readString() as String,
                        readString() as String, readString() as String, readString() as String,
                        readString() as String, readString() as String, readString() as String,
                        readString() as String, readString() as String, readString() as String,
                        readString() as String
                    )
                }
            }

            // Returns an array of the requested size with every slot null, as the
            // Parcelable.Creator contract expects.
            override fun newArray(size: Int) = arrayOfNulls<UserGuidanceStates>(size)

        }

        /** Build a default UserGuidanceStates object. */
        @JvmStatic
        fun default() = UserGuidanceStates()
    }
}
