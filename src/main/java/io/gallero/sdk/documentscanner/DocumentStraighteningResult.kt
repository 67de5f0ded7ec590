/*
 * Holds the optional straightened image from document straightening and converts it to and from
 * maps, JSON, Parcels and clones. The map constructor treats a missing key, a null value and
 * JSONObject.NULL alike as no image. toJson writes the image only when images are to be
 * serialized. close releases the image at most once, guarded by a flag.
 */
package io.gallero.sdk.documentscanner

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.image.ImageRef
import org.json.JSONObject

/** Result of document straightening. */
@Keep
data class DocumentStraighteningResult(
    /** straightened image as ImageRef */
    val straightenedImage: ImageRef? = null,
) : AutoCloseable,
    Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentStraighteningResult> =
            object : Parcelable.Creator<DocumentStraighteningResult> {
                override fun createFromParcel(parcel: Parcel) =
                    with(parcel) {
                        DocumentStraighteningResult(
                            straightenedImage = readParcelable<ImageRef>(DocumentStraighteningResult::class.java.classLoader),
                        )
                    }

                override fun newArray(size: Int) = arrayOfNulls<DocumentStraighteningResult?>(size)
            }

        @JvmStatic
        fun default(): DocumentStraighteningResult =
            DocumentStraighteningResult(
                straightenedImage = null,
            )
    }

    constructor(source: Map<String, Any?>) : this(
        // straightenedImage
        straightenedImage =
            if (source.containsKey("straightenedImage") && source["straightenedImage"] ?: JSONObject.NULL != JSONObject.NULL) {
                // Reached only when the key holds a value other than null or JSONObject.NULL; that
                // value must be a map, or the cast throws.
                ImageRef.CREATOR.fromJson(
                    source["straightenedImage"] as Map<String, Any?>,
                )
            } else {
                null
            },
    )

    constructor(json: JSONObject) : this(
        (json.toMap()),
    )

    /**
     * Not a constructor property, so it is left out of equality, hashing, parceling and cloning.
     */
    private var _closed = false

    /**
     * Calls the close method for straightenedImage
     */
    @Keep
    override fun close() {
        // Repeated close calls return here, so the image is closed only once.
        if (_closed) return
        straightenedImage?.close()
        _closed = true
    }

    /**
     * Clones this configuration Object preserving all data.
     */
    @Keep
    fun clone(): DocumentStraighteningResult =
        DocumentStraighteningResult(
            straightenedImage =
                if (this.straightenedImage != null) {
                    // Builds a new ImageRef from the same uniqueId, so closing this result does
                    // not call close on the clone's ImageRef object.
                    ImageRef(this.straightenedImage!!.uniqueId, true)
                } else {
                    null
                },
        )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DocumentStraighteningResult

        // Equality depends on the image alone; two null images are equal.
        if (straightenedImage != other.straightenedImage) return false

        return true
    }

    override fun hashCode(): Int {
        return straightenedImage?.hashCode() ?: 0
    }

    /**
     * Serializes this DocumentStraighteningResult Object to JSON.
     * @param config Never null. @see io.gallero.sdk.common.ToJsonConfiguration
     * @return instance of JSONObject representing this DocumentStraighteningResult
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().run {
            // When images are not serialized, the key is left out entirely rather than written as
            // null.
            if (config.serializeImages) {
                put("straightenedImage", straightenedImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
            }
            this
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        with(dest) {
            // A null image is written as null and read back as null by createFromParcel.
            writeParcelable(straightenedImage, flags)
        }
    }
}
