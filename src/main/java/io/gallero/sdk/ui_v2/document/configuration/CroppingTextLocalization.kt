/*
 * Holds the twelve user-facing texts and screen-reader descriptions for the cropping screen, each
 * with an English default that can be overridden. An instance can be built from its constructor,
 * from a string-keyed map, from a JSONObject, or from a Parcel, and can be written back out as a
 * Parcel or JSON. Every one of these paths lists the same twelve fields in the same order, so any
 * field added, removed or reordered must change in all of them together. The fields are mutable
 * vars, so clone gives a caller a separate copy to change.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Every parameter has a default, so the no-argument call gives the full English set, and the
 * Parcel reader and clone call this constructor positionally in declaration order.
 */
data class CroppingTextLocalization(
        /**
         * Text displayed on the progress overlay of camera view
         */
        var cameraProgressOverlayTitle: String = "Please wait...",
        /**
         * Text of the "Cancel" button on cropping action bar.
         */
        var croppingTopBarCancelButtonTitle: String ="Cancel",
        /**
         * Text of the "Done" button on cropping action bar
         */
        var croppingTopBarConfirmButtonTitle: String = "Done",
        /**
         * Text of the "Detect" button on cropping action bar
         */
        var croppingDetectButtonTitle: String = "Detect",
        /**
         * Text of the "Rotate" button on cropping action bar
         */
        var croppingRotateButtonTitle: String = "Rotate",
        /**
         * Text of the "Reset" button on cropping action bar
         */
        var croppingResetButtonTitle: String = "Reset",
        /**
         * Title of the cropping action bar
         */
        var croppingScreenTitle: String = "Crop",
        /**
         * Accessibility description for screen reader of the confirm bar button on cropping screen
         */
        var accessibilityDescriptionCroppingTopBarConfirmButton: String = "Tap to apply changes",
        /**
         * Accessibility description for screen reader of the cancel bar button on cropping screen
         */
        var accessibilityDescriptionCroppingTopBarCancelButton: String = "Tap to close screen without applying changes",
        /**
         * Accessibility description for screen reader of the detect button on cropping screen
         */
        var accessibilityDescriptionCroppingDetectButton: String = "Tap to detect document on the image",
        /**
         * Accessibility description for screen reader of the rotate button on cropping screen
         */
        var accessibilityDescriptionCroppingRotateButton : String = "Tap to rotate document",
        /**
         * Accessibility description for screen reader of the reset button on cropping screen
         */
        var accessibilityDescriptionCroppingResetButton : String = "Tap to reset document contour to whole image"
) : Parcelable {

    /**
     * Holds the factory used by Java callers and the Parcelable.Creator that Android looks up by
     * the field name CREATOR.
     */
    companion object {
        /**
         * Builds a new instance on each call, so a caller that changes one of its vars does not
         * change what later callers receive.
         */
        @JvmStatic fun default() = CroppingTextLocalization()

        /**
         * Parcelable stuff
         */
        @JvmField val CREATOR: Parcelable.Creator<CroppingTextLocalization> =
                object : Parcelable.Creator<CroppingTextLocalization> {
                    // Reads the strings positionally in exactly the order writeToParcel writes
                    // them; swapping two reads would silently swap two texts, and a null string
                    // read from the parcel throws because of the non-null assertion.
                    override fun createFromParcel(parcel: Parcel): CroppingTextLocalization =
                            CroppingTextLocalization(
                                    parcel.readString()!!,
                                    parcel.readString()!!,
                                    parcel.readString()!!,
                                    parcel.readString()!!,
                                    parcel.readString()!!,
                                    parcel.readString()!!,
                                    parcel.readString()!!,
                                    parcel.readString()!!,
                                    parcel.readString()!!,
                                    parcel.readString()!!,
                                    parcel.readString()!!,
                                    parcel.readString()!!
                            )

                    // Returns an array of the requested size filled with nulls, as Android needs
                    // when it reads arrays of this type from a parcel.
                    override fun newArray(size: Int): Array<CroppingTextLocalization?> =
                            arrayOfNulls(size)
                }
    }

    /**
     * Builds from a string-keyed map such as one produced from JSON; a missing key falls back to
     * the same default as the primary constructor, so a changed default must be edited in both
     * places, while a present key whose value is not a String makes the cast throw. Keys in the
     * map that match no field are ignored.
     */
    constructor(source: Map<String, Any?>) : this(
            cameraProgressOverlayTitle = if (source.containsKey("cameraProgressOverlayTitle")) source["cameraProgressOverlayTitle"] as String else "Please wait...",
            croppingTopBarCancelButtonTitle = if (source.containsKey("croppingTopBarCancelButtonTitle")) source["croppingTopBarCancelButtonTitle"] as String else "Cancel",
            croppingTopBarConfirmButtonTitle = if (source.containsKey("croppingTopBarConfirmButtonTitle")) source["croppingTopBarConfirmButtonTitle"] as String else "Done",
            croppingDetectButtonTitle = if (source.containsKey("croppingDetectButtonTitle")) source["croppingDetectButtonTitle"] as String else "Detect",
            croppingRotateButtonTitle = if (source.containsKey("croppingRotateButtonTitle")) source["croppingRotateButtonTitle"] as String else "Rotate",
            croppingResetButtonTitle = if (source.containsKey("croppingResetButtonTitle")) source["croppingResetButtonTitle"] as String else "Reset",
            croppingScreenTitle = if (source.containsKey("croppingScreenTitle")) source["croppingScreenTitle"] as String else "Crop",
            accessibilityDescriptionCroppingTopBarConfirmButton = if (source.containsKey("accessibilityDescriptionCroppingTopBarConfirmButton")) source["accessibilityDescriptionCroppingTopBarConfirmButton"] as String else "Tap to apply changes",
            accessibilityDescriptionCroppingTopBarCancelButton = if (source.containsKey("accessibilityDescriptionCroppingTopBarCancelButton")) source["accessibilityDescriptionCroppingTopBarCancelButton"] as String else "Tap to close screen without applying changes",
            accessibilityDescriptionCroppingDetectButton = if (source.containsKey("accessibilityDescriptionCroppingDetectButton")) source["accessibilityDescriptionCroppingDetectButton"] as String else "Tap to detect document on the image",
            accessibilityDescriptionCroppingRotateButton = if (source.containsKey("accessibilityDescriptionCroppingRotateButton")) source["accessibilityDescriptionCroppingRotateButton"] as String else "Tap to rotate document",
            accessibilityDescriptionCroppingResetButton = if (source.containsKey("accessibilityDescriptionCroppingResetButton")) source["accessibilityDescriptionCroppingResetButton"] as String else "Tap to reset document contour to whole image"
    )

    /**
     * Returns 0 because only strings are written, with no file descriptors needing the special
     * marker.
     */
    override fun describeContents(): Int = 0

    /**
     * Writes the twelve strings in field declaration order, which is the order createFromParcel
     * reads them back, so both methods must be changed together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cameraProgressOverlayTitle)
        dest.writeString(croppingTopBarCancelButtonTitle)
        dest.writeString(croppingTopBarConfirmButtonTitle)
        dest.writeString(croppingDetectButtonTitle)
        dest.writeString(croppingRotateButtonTitle)
        dest.writeString(croppingResetButtonTitle)
        dest.writeString(croppingScreenTitle)
        dest.writeString(accessibilityDescriptionCroppingTopBarConfirmButton)
        dest.writeString(accessibilityDescriptionCroppingTopBarCancelButton)
        dest.writeString(accessibilityDescriptionCroppingDetectButton)
        dest.writeString(accessibilityDescriptionCroppingRotateButton)
        dest.writeString(accessibilityDescriptionCroppingResetButton)
    }

    /**
     * Puts every field under a key equal to its property name, the same keys the map constructor
     * reads, so a result passed back through the JSONObject constructor rebuilds an equal
     * instance.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val obj = JSONObject()
        obj.put("cameraProgressOverlayTitle", cameraProgressOverlayTitle)
        obj.put("croppingTopBarCancelButtonTitle", croppingTopBarCancelButtonTitle)
        obj.put("croppingTopBarConfirmButtonTitle", croppingTopBarConfirmButtonTitle)
        obj.put("croppingDetectButtonTitle", croppingDetectButtonTitle)
        obj.put("croppingRotateButtonTitle", croppingRotateButtonTitle)
        obj.put("croppingResetButtonTitle", croppingResetButtonTitle)
        obj.put("croppingScreenTitle", croppingScreenTitle)
        obj.put("accessibilityDescriptionCroppingTopBarConfirmButton", accessibilityDescriptionCroppingTopBarConfirmButton)
        obj.put("accessibilityDescriptionCroppingTopBarCancelButton", accessibilityDescriptionCroppingTopBarCancelButton)
        obj.put("accessibilityDescriptionCroppingDetectButton", accessibilityDescriptionCroppingDetectButton)
        obj.put("accessibilityDescriptionCroppingRotateButton", accessibilityDescriptionCroppingRotateButton)
        obj.put("accessibilityDescriptionCroppingResetButton", accessibilityDescriptionCroppingResetButton)
        return obj
    }

    /**
     * Converts the JSON object to a map and hands it to the map constructor, so absent keys get
     * defaults and a non-string value for a known key throws there.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Passes all twelve current values positionally to the primary constructor; since strings are
     * immutable, later assignments to either object's vars leave the other unchanged.
     */
    fun clone(): CroppingTextLocalization = CroppingTextLocalization(
            cameraProgressOverlayTitle,
            croppingTopBarCancelButtonTitle,
            croppingTopBarConfirmButtonTitle,
            croppingDetectButtonTitle,
            croppingRotateButtonTitle,
            croppingResetButtonTitle,
            croppingScreenTitle,
            accessibilityDescriptionCroppingTopBarConfirmButton,
            accessibilityDescriptionCroppingTopBarCancelButton,
            accessibilityDescriptionCroppingDetectButton,
            accessibilityDescriptionCroppingRotateButton,
            accessibilityDescriptionCroppingResetButton
    )
}
