/*
 * Holds one document quality analysis result and moves it between three forms: a map or JSONObject
 * (read by the secondary constructors and written by toJson), an Android Parcel (written by
 * writeToParcel and read by Creator, which must read fields in the same order they are written),
 * and an in-memory copy made by clone. close releases only the optional heatmap ImageRef, and does
 * so only on the first call.
 */
package io.gallero.sdk.documentqualityanalyzer

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.image.ImageRef
import org.json.JSONArray
import org.json.JSONObject

/**
 * DocumentQualityAnalyzer result
 *
 * @constructor
 * @param quality Quality of document.
 * @param documentFound Indicates if a document/page is found in the input image.
 * @param qualityLevel Quality Level of DocumentQuality (can be undefined).
 * @param orientation Rotation relative to the input image.
 * @param orientationConfidence Rotation confidence.
 * @param cumulativeQualityHistogram Accumulative document quality histogram.
 * @param qualityHeatmap Document quality heatmap image reference (can be undefined).
 * @param bestInputScale Best input scale.
 */
public data class DocumentQualityAnalyzerResult(
    public val quality: DocumentQualityAssessment,
    public val documentFound: Boolean,
    public val qualityLevel: DocumentQuality?,
    public val orientation: Double,
    public val orientationConfidence: Double,
    public val cumulativeQualityHistogram: List<Int>,
    public val qualityHeatmap: ImageRef? = null,
    public val bestInputScale: Double,
) : AutoCloseable, Parcelable {
    /**
     * Set by close so that repeated calls do not close the heatmap twice. Because it is declared
     * in the class body, it is not part of equals, hashCode or copy.
     */
    private var _closed: Boolean = false
    /**
     * Returns a new result with the same values. The histogram is copied into a fresh list, and a
     * present heatmap is replaced by a new ImageRef built from the same uniqueId, so the copy does
     * not share the original's ImageRef object.
     */
    public fun clone(): DocumentQualityAnalyzerResult = DocumentQualityAnalyzerResult(
        this.quality,
        this.documentFound,
        this.qualityLevel,
        this.orientation,
        this.orientationConfidence,
        this.cumulativeQualityHistogram.map { value ->
            value
        },
        this.qualityHeatmap?.let { ImageRef(it.uniqueId, true) },
        this.bestInputScale
    )

    /**
     * Parses the keys that toJson produces. quality, documentFound, orientation,
     * orientationConfidence, cumulativeQualityHistogram and bestInputScale are required: getValue
     * throws on a missing key and the casts throw on a wrong type. Numeric fields accept any
     * Number, so an integer 1 becomes 1.0 and a histogram entry 2.7 becomes 2.
     */
    public constructor(source: Map<String, Any?>) : this(
        DocumentQualityAssessment.fromJson(source.getValue("quality") as String),
        source.getValue("documentFound") as Boolean,
        kotlin.runCatching {
            // Any failure here, such as a missing key or an unknown level name, is caught by
            // runCatching and gives null instead of failing the whole parse. A null value or
            // JSONObject.NULL also gives null.
            val value = source.getValue("qualityLevel") ?: JSONObject.NULL
            if (value != JSONObject.NULL)
                DocumentQuality.fromJson(source.getValue("qualityLevel") as String)
            else
                null
        }.getOrNull(),
        (source.getValue("orientation") as Number).toDouble(),
        (source.getValue("orientationConfidence") as Number).toDouble(),
        (source.getValue("cumulativeQualityHistogram") as List<Any?>).map { value ->
            (value as Number).toInt()
        }.toList(),
        if (source.containsKey("qualityHeatmap") && source["qualityHeatmap"] != null && source["qualityHeatmap"] != JSONObject.NULL)
            ImageRef.CREATOR.fromJson(source["qualityHeatmap"] as Map<String, Any?>)
        else
            null,
        (source.getValue("bestInputScale") as Number).toDouble()
    )

    /**
     * Converts the JSONObject with toMap and parses the result with the map constructor above.
     */
    public constructor(json: JSONObject) : this(json.toMap())

    override fun close() {
        // A second call returns here without touching the heatmap again.
        if (_closed) return
        qualityHeatmap?.close()
        _closed = true
    }

    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("quality", quality.toJson())
        put("documentFound", documentFound)
        // A missing level is written as JSONObject.NULL, which the map constructor reads back as
        // null.
        put("qualityLevel", qualityLevel?.toJson() ?: JSONObject.NULL)
        put("orientation", orientation)
        put("orientationConfidence", orientationConfidence)
        put("cumulativeQualityHistogram", JSONArray().apply {
            cumulativeQualityHistogram.forEach { value ->
                put(value)
            }
        })
        // When images are not serialized, the qualityHeatmap key is left out entirely, so parsing
        // that JSON gives a result with no heatmap.
        if (config.serializeImages) {
            put("qualityHeatmap", qualityHeatmap?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
        }
        put("bestInputScale", bestInputScale)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The field order here is the wire format and must match createFromParcel exactly. Enums
        // are written by name and restored with valueOf.
        dest.writeString(this.quality.name)
        dest.writeInt(if (this.documentFound) 1 else 0)
        // The nullable level is preceded by a flag int: 0 means null and nothing follows, while 1
        // means a name string follows.
        if (this.qualityLevel == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(this.qualityLevel.name)
        }
        dest.writeDouble(this.orientation)
        dest.writeDouble(this.orientationConfidence)
        // The histogram is length-prefixed, so [3, 5] is written as the ints 2, 3, 5.
        dest.writeInt(this.cumulativeQualityHistogram.size)
        for (element in this.cumulativeQualityHistogram) {
            dest.writeInt(element)
        }
        // writeParcelable also accepts a null heatmap, which readParcelable then returns as null.
        dest.writeParcelable(this.qualityHeatmap, flags)
        dest.writeDouble(this.bestInputScale)
    }

    public class Creator : Parcelable.Creator<DocumentQualityAnalyzerResult> {
        public override fun newArray(size: Int): Array<DocumentQualityAnalyzerResult?> = arrayOfNulls(size)

        public override fun createFromParcel(parcel: Parcel): DocumentQualityAnalyzerResult {
            var quality: DocumentQualityAssessment
            var documentFound: Boolean
            var qualityLevel: DocumentQuality?
            var orientation: Double
            var orientationConfidence: Double
            var cumulativeQualityHistogram: List<Int>
            var qualityHeatmap: ImageRef?
            var bestInputScale: Double
            // Reads in the same order writeToParcel writes. A name that matches no enum constant
            // makes valueOf throw.
            quality = DocumentQualityAssessment.valueOf(parcel.readString()!!)
            documentFound = parcel.readInt() != 0
            if (parcel.readInt() == 0) {
                qualityLevel = null
            } else {
                qualityLevel = DocumentQuality.valueOf(parcel.readString()!!)
            }
            orientation = parcel.readDouble()
            orientationConfidence = parcel.readDouble()
            // This count tells how many of the following ints belong to the histogram before the
            // heatmap entry starts.
            val histogramSize = parcel.readInt()
            cumulativeQualityHistogram = ArrayList<Int>(histogramSize).also { list ->
                repeat(histogramSize) {
                    list.add(parcel.readInt())
                }
            }
            // This class's class loader is passed so that the parcel can locate the ImageRef
            // creator.
            qualityHeatmap = parcel.readParcelable(DocumentQualityAnalyzerResult::class.java.classLoader)
            bestInputScale = parcel.readDouble()
            return DocumentQualityAnalyzerResult(
                quality,
                documentFound,
                qualityLevel,
                orientation,
                orientationConfidence,
                cumulativeQualityHistogram,
                qualityHeatmap,
                bestInputScale
            )
        }
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<DocumentQualityAnalyzerResult> = Creator()
    }
}
