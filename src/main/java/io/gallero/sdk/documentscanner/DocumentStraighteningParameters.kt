package io.gallero.sdk.documentscanner

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.geometry.AspectRatio
import org.json.JSONArray
import org.json.JSONObject

/**
 * <p>Detailed Config for the document straightening step.</p>
 */
@Keep
data class DocumentStraighteningParameters(
    /**
    * Defines the document straightening mode.
    * - NONE disables straightening.
    * - STRAIGHTEN straightens the image according to the provided crop polygon (or the full image without crop polygon) <br>
    *   and determines the output image width according to the ratio and the input image height.
    * Default is STRAIGHTEN .
    * @see io.gallero.sdk.documentscanner.DocumentStraighteningMode
    */
    var straighteningMode: DocumentStraighteningMode = DocumentStraighteningMode.STRAIGHTEN,

    /**
    * The desired ratio of the output image.
    * <p>
    *   By default, the output image width is determined according to the provided crop polygon and the input image resolution.
    *   By supplying the desired ratio, the output image width is determined according to the ratio as well as according to the input image height.
    *   From the resulting widths the output image takes the minimum in order to guarantee an aspect ratio.
    * </p>
    */
    var aspectRatios: List<AspectRatio> = listOf(),
) : Parcelable {
    companion object {
        /** Returns default parameters */
        @JvmStatic
        fun default(): DocumentStraighteningParameters =
            DocumentStraighteningParameters(
                straighteningMode = DocumentStraighteningMode.STRAIGHTEN,
                aspectRatios = listOf(),
            )

        @JvmField
        val CREATOR: Parcelable.Creator<DocumentStraighteningParameters> =
            object : Parcelable.Creator<DocumentStraighteningParameters> {
                override fun createFromParcel(parcel: Parcel) =
                    with(parcel) {
                        // Reads fields in the order writeToParcel writes them: mode name, ratio
                        // count, then each ratio. A change on either side must be mirrored on the
                        // other.
                        DocumentStraighteningParameters(
                            straighteningMode = DocumentStraighteningMode.valueOf(readString()!!),
                            aspectRatios =
                                MutableList(readInt()) {
                                    // The list is sized by the count read just before, so exactly
                                    // that many ratios are consumed from the parcel.
                                    readParcelable<AspectRatio>(DocumentStraighteningParameters::class.java.classLoader)
                                } as List<AspectRatio>,
                        )
                    }

                override fun newArray(size: Int) = arrayOfNulls<DocumentStraighteningParameters?>(size)
            }
    }

    constructor(source: Map<String, Any?>) : this(
        // straighteningMode
        straighteningMode =
            if (source.containsKey("straighteningMode")) {
                // A missing key falls back to STRAIGHTEN, as in default(). A present value must be
                // a String holding an exact mode name, otherwise construction throws.
                DocumentStraighteningMode.fromJson(source["straighteningMode"] as String)
            } else {
                DocumentStraighteningMode.STRAIGHTEN
            },
        // aspectRatios
        aspectRatios =
            if (source.containsKey("aspectRatios")) {
                // Each element must be a map that AspectRatio's map constructor accepts. A missing
                // key yields an empty list.
                val list = source["aspectRatios"] as List<Any?>
                val objects = list.map { AspectRatio(it as Map<String, Any?>) }
                objects.toList()
            } else {
                listOf()
            },
    )

    /**
     * Converts to a map first, so JSON and map input share one set of defaults.
     */
    constructor(json: JSONObject) : this(
        (json.toMap()),
    )

    /**
     * Clones this configuration Object preserving all data.
     */
    @Keep
    fun clone(): DocumentStraighteningParameters =
        DocumentStraighteningParameters(
            straighteningMode = this.straighteningMode,
            aspectRatios = this.aspectRatios.map { it.clone() },
        )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DocumentStraighteningParameters

        if (straighteningMode != other.straighteningMode) return false
        // List equality compares element-wise and in order, so the same ratios in another order
        // are not equal.
        if (aspectRatios != other.aspectRatios) return false

        return true
    }

    override fun hashCode(): Int {
        var result = straighteningMode.hashCode()
        result = 31 * result + aspectRatios.hashCode()
        return result
    }

    /**
     * Serializes this DocumentStraighteningParameters Object to JSON.
     * @param config Never null. @see io.gallero.sdk.common.ToJsonConfiguration
     * @return instance of JSONObject representing this DocumentStraighteningParameters
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().run {
            put("straighteningMode", straighteningMode.toJson())
            // Ratios go out as an array in list order. An empty list still writes an empty array
            // rather than omitting the key.
            put("aspectRatios", JSONArray().also { dst -> aspectRatios.forEach { src -> dst.put(src.toJson(config)) } })
            this
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        with(dest) {
            // The mode is stored by name, so createFromParcel needs the same constant name to read
            // it back.
            writeString(straighteningMode.name)
            writeInt(aspectRatios.size)
            aspectRatios.forEach { writeParcelable(it, flags) }
        }
    }
}
