/*
 * PageData holds the state of one scanned page: its id, filters, corner polygon, detection and
 * quality results, straightening parameters, image source and image URIs. It can be built from a
 * key/value map or from a JSONObject, which is turned into a map first. toJson writes the same
 * keys back, so its output can be read again by the map constructor. writeToParcel and
 * CREATOR.createFromParcel form a Parcelable pair whose field order and presence flags must stay
 * in step. clone gives a copy whose filter list, points and straightening parameters are new
 * objects.
 */
package io.gallero.page

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.documentqualityanalyzer.DocumentQuality
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAssessment
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.documentscanner.DocumentStraighteningParameters
import io.gallero.sdk.imageprocessing.ParametricFilter
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every field is mutable; uuid and originalImageURI are the only values that can never be null.
 */
data class PageData(
    var uuid: String,
    var filters: List<ParametricFilter>? = null,
    var polygon: List<PointF> = listOf(),
    var documentDetectionStatus: DocumentDetectionStatus? = null,
    var documentQuality: DocumentQuality? = null,
    var documentQualityAssessment: DocumentQualityAssessment? = null,
    var straighteningParameters: DocumentStraighteningParameters? = null,
    var source: PageImageSource? = null,
    var originalImageURI: String,
    var documentImageURI: String? = null,
    var unfilteredDocumentImageURI: String? = null,
    var documentImagePreviewURI: String? = null
) : Parcelable {

    /**
     * uuid and originalImageURI are read with getValue, so a map without either key throws
     * NoSuchElementException. filters and straighteningParameters become null when their key is
     * missing or holds JSONObject.NULL. polygon becomes an empty list only when its key is absent.
     */
    constructor(source: Map<String, Any?>) : this(
        uuid = source.getValue("uuid") as String,
        filters =
        if (source["filters"] != null && source["filters"] != JSONObject.NULL) (source["filters"] as List<Map<String, Any?>>).map { map ->
            ParametricFilter(map)
        }.toList()
        else null,
        polygon =
        if (source.containsKey("polygon")) (source["polygon"] as List<Map<String, Any?>>).map { map ->
            PointF((map["x"] as Number).toFloat(), (map["y"] as Number).toFloat())
        }.toList() else listOf(),
        documentDetectionStatus = kotlin.runCatching {
            // runCatching turns a missing key into null, because casting null to String throws
            // inside the block; an unrecognised value that makes fromJson throw also becomes null.
            if (source["documentDetectionStatus"] != JSONObject.NULL) DocumentDetectionStatus.fromJson(
                source["documentDetectionStatus"] as String
            ) else null
        }.getOrNull(),
        documentQuality = kotlin.runCatching {
            if (source["documentQuality"] != JSONObject.NULL) DocumentQuality.fromJson(source["documentQuality"] as String) else null
        }.getOrNull(),
        documentQualityAssessment = kotlin.runCatching {
            if (source["documentQualityAssessment"] != JSONObject.NULL) DocumentQualityAssessment.fromJson(
                source["documentQualityAssessment"] as String
            ) else null
        }.getOrNull(),
        straighteningParameters = if (source["straighteningParameters"] != null && source["straighteningParameters"] != JSONObject.NULL) DocumentStraighteningParameters(
            source["straighteningParameters"] as Map<String, Any?>
        ) else null,
        source = kotlin.runCatching {
            if (source["source"] != JSONObject.NULL) PageImageSource.fromJson(source["source"] as String) else null
        }.getOrNull(),
        originalImageURI = source.getValue("originalImageURI") as String,
        documentImageURI = source["documentImageURI"]?.takeIf { it != JSONObject.NULL } as String?,
        unfilteredDocumentImageURI = source["unfilteredDocumentImageURI"]?.takeIf { it != JSONObject.NULL } as String?,
        documentImagePreviewURI = source["documentImagePreviewURI"]?.takeIf { it != JSONObject.NULL } as String?
    )

    /**
     * The map constructor treats JSONObject.NULL the same as a missing value, so null JSON values
     * that pass through toMap are handled there.
     */
    constructor(json: JSONObject) : this(toMap(json))

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable enum or list is written as an int flag (0 absent, 1 present) followed by its
     * data, and enums are stored by name. For example, a null filter list writes a single 0, and
     * two filters write 1, 2 and then the two parcelables. createFromParcel reads in exactly this
     * order, so any change here must be mirrored there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uuid) // non-null
        if (filters == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(filters!!.size)
            filters!!.forEach { dest.writeParcelable(it, flags) }
        }
        // polygon has no presence flag; an empty list writes just the count 0.
        dest.writeInt(polygon.size)
        polygon.forEach { dest.writeParcelable(it, flags) }

        documentDetectionStatus.let {
            if (it == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                dest.writeString(it.name)
            }
        }
        documentQuality.let {
            if (it == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                dest.writeString(it.name)
            }
        }
        documentQualityAssessment.let {
            if (it == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                dest.writeString(it.name)
            }
        }

        // writeParcelable records null on its own, so no flag is written for
        // straighteningParameters.
        dest.writeParcelable(straighteningParameters, flags)

        source.let {
            if (it == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                dest.writeString(it.name)
            }
        }

        dest.writeString(originalImageURI)
        // writeString accepts null and readString returns it, so the optional URIs need no flag.
        dest.writeString(documentImageURI)
        dest.writeString(unfilteredDocumentImageURI)
        dest.writeString(documentImagePreviewURI)
    }

    /**
     * PointF is mutable, so each point is copied, and the filters and straightening parameters are
     * cloned. Enum values and strings are immutable and can be shared.
     */
    fun clone(): PageData {
        return PageData(
            uuid = uuid,
            filters = filters?.map { it.clone() },
            polygon = polygon.map { PointF(it.x, it.y) },
            documentDetectionStatus = documentDetectionStatus,
            documentQuality = documentQuality,
            documentQualityAssessment = documentQualityAssessment,
            straighteningParameters = straighteningParameters?.clone(),
            source = source,
            originalImageURI = originalImageURI,
            documentImageURI = documentImageURI,
            unfilteredDocumentImageURI = unfilteredDocumentImageURI,
            documentImagePreviewURI = documentImagePreviewURI
        )
    }

    /**
     * Every key is always written; absent values are written as JSONObject.NULL so the map
     * constructor reads them back as null. config is passed on to the filters and the
     * straightening parameters.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply {
            put("uuid", uuid)
            put("filters", filters?.let { JSONArray().apply { it.forEach { f -> put(f.toJson(config)) } } }
                ?: JSONObject.NULL)
            // Points are written as {x, y} objects, the shape the map constructor reads.
            put("polygon", JSONArray().apply { polygon.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) } })
            put("documentDetectionStatus", documentDetectionStatus?.toJson() ?: JSONObject.NULL)
            put("documentQuality", documentQuality?.toJson() ?: JSONObject.NULL)
            put("documentQualityAssessment", documentQualityAssessment?.toJson() ?: JSONObject.NULL)
            put("straighteningParameters", straighteningParameters?.toJson(config) ?: JSONObject.NULL)
            put("source", source?.toJson() ?: JSONObject.NULL)
            put("originalImageURI", originalImageURI)
            put("documentImageURI", documentImageURI ?: JSONObject.NULL)
            put("unfilteredDocumentImageURI", unfilteredDocumentImageURI ?: JSONObject.NULL)
            put("documentImagePreviewURI", documentImagePreviewURI ?: JSONObject.NULL)
        }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PageData> = object : Parcelable.Creator<PageData> {

            // The first readInt in each optional group is the presence flag, and a second readInt
            // for the count follows only when the flag is 1. For example, the ints 1 then 2
            // produce a list of two filters.
            override fun createFromParcel(src: Parcel): PageData {
                return PageData(
                    src.readString()!!,
                    if (src.readInt() == 0) null else List(src.readInt()) {
                        // The non-null assertion expects that every stored filter was written as a
                        // non-null parcelable.
                        src.readParcelable<ParametricFilter>(PageData::class.java.classLoader)!!
                    },
                    List(src.readInt()) { src.readParcelable<PointF>(PageData::class.java.classLoader)!! },
                    if (src.readInt() == 0) null else DocumentDetectionStatus.valueOf(src.readString()!!),
                    if (src.readInt() == 0) null else DocumentQuality.valueOf(src.readString()!!),
                    if (src.readInt() == 0) null else DocumentQualityAssessment.valueOf(src.readString()!!),
                    src.readParcelable(PageData::class.java.classLoader),
                    if (src.readInt() == 0) null else PageImageSource.valueOf(src.readString()!!),
                    src.readString()!!,
                    src.readString(),
                    src.readString(),
                    src.readString()
                )
            }

            // Android uses this to allocate arrays when unparcelling lists of pages.
            override fun newArray(size: Int): Array<PageData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
