package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.documentscanner.DocumentStraighteningParameters
import io.gallero.sdk.imageprocessing.ParametricFilter
import org.json.JSONObject

/**
 * Resolution, multipage, default filter and straightening settings of scanned documents.
 */
data class DocumentScannerOutputSettings(
        /**
         * Specifies the maximum number of scanned pages.
         */
        var pagesScanLimit: Int = 0,

        /**
         * Specifies max allowed size of the scanned document image.
         */
        var documentImageSizeLimit: Int = 0,

        /**
         * Defines in which mode the analysis on the document image is executed.\
         * Default is [DocumentAnalysisMode.UNFILTERED_DOCUMENT]
         *
         * @see DocumentAnalysisMode
         */
        var documentAnalysisMode: DocumentAnalysisMode = DocumentAnalysisMode.UNFILTERED_DOCUMENT,

        /**
         * An optional filter that can be set by default for scanned document images.\
         * It is safe to pass null.
         *
         * @see ParametricFilter
         */
        var defaultFilter: ParametricFilter? = null,

        /**
         * the parameters of the page straightening.
         */
        var straighteningParameters: DocumentStraighteningParameters = DocumentStraighteningParameters()
) : Parcelable {

    /**
     * Construct from map.
     */
    constructor(source: Map<String, Any?>) : this(
            pagesScanLimit = if (source.containsKey("pagesScanLimit"))
                (source["pagesScanLimit"] as Number).toInt()
            else
                0,

            documentImageSizeLimit = if (source.containsKey("documentImageSizeLimit"))
                (source["documentImageSizeLimit"] as Number).toInt()
            else
                0,

            documentAnalysisMode = if (source.containsKey("documentAnalysisMode"))
                DocumentAnalysisMode.fromJson(source["documentAnalysisMode"] as String)
            else
                DocumentAnalysisMode.UNFILTERED_DOCUMENT,

            defaultFilter = if (!source.containsKey("defaultFilter"))
                null
            else
                if (source["defaultFilter"] == null || source["defaultFilter"] == JSONObject.NULL)
                    null
                else
                    ParametricFilter(source["defaultFilter"] as Map<String, Any?>),

            straighteningParameters = if (source.containsKey("straighteningParameters"))
                DocumentStraighteningParameters(source["straighteningParameters"] as Map<String, Any?>)
            else
                DocumentStraighteningParameters()
    )

    /**
     * Construct from JSONObject
     */
    constructor(json: JSONObject) : this(json.toMap())


    companion object {

        /**
         * The default Parcelable.Creator for Parcelable interface.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentScannerOutputSettings> = object : Parcelable.Creator<DocumentScannerOutputSettings> {
            override fun createFromParcel(parcel: Parcel): DocumentScannerOutputSettings {
                // Reads in the order writeToParcel writes: two ints, the mode name, the filter,
                // then the straightening parameters.
                return DocumentScannerOutputSettings(
                        pagesScanLimit = parcel.readInt(),
                        documentImageSizeLimit = parcel.readInt(),
                        documentAnalysisMode = DocumentAnalysisMode.valueOf(parcel.readString()!!),
                        defaultFilter = parcel.readParcelable<ParametricFilter>(
                            DocumentScannerOutputSettings::class.java.classLoader
                        ),
                        straighteningParameters = parcel.readParcelable<DocumentStraighteningParameters>(
                            DocumentScannerOutputSettings::class.java.classLoader
                        )!!
                )
            }

            override fun newArray(size: Int): Array<DocumentScannerOutputSettings?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns a new default Document Scanner Output Settings.
         */
        @JvmStatic
        fun default() = DocumentScannerOutputSettings()
    }

    /**
     * Returns the JSON representation of the object.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("pagesScanLimit", pagesScanLimit)
            put("documentImageSizeLimit", documentImageSizeLimit)
            put("documentAnalysisMode", documentAnalysisMode.toJson())
            // Null is written as JSONObject.NULL, not omitted. The map constructor turns
            // JSONObject.NULL back into null, so the key is always present and round-trips.
            put("defaultFilter", defaultFilter?.toJson(config) ?: JSONObject.NULL)
            put("straighteningParameters", straighteningParameters.toJson(config))
        }
    }

    /**
     * Returns a clone of this object.
     */
    fun clone() = copy(
        defaultFilter = defaultFilter?.clone(),
        straighteningParameters = straighteningParameters.clone()
    )

    /**
     * Nothing written holds a file descriptor, so no content flags are needed.
     */
    override fun describeContents(): Int = 0

    /**
     * Field order here must match the read order in createFromParcel exactly. A Parcel carries no
     * field names, so reordering either side shifts every later value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(pagesScanLimit)
        dest.writeInt(documentImageSizeLimit)
        // The mode is stored by constant name and read back with valueOf, so renaming a constant
        // breaks reading it. The JSON form uses toJson/fromJson instead.
        dest.writeString(documentAnalysisMode.name)
        // A null filter is written as a null Parcelable and reads back as null.
        dest.writeParcelable(defaultFilter, flags)
        // Always non-null here, which is why createFromParcel asserts it with !!.
        dest.writeParcelable(straighteningParameters, flags)
    }

}
