package io.gallero.sdk.documentqualityanalyzer

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.parcelableCreator
import org.json.JSONArray
import org.json.JSONObject

/**
 * Document quality analyzer configuration.
 *
 * @property qualityAnalysisModel Specifies the document quality scoring model
 * @property qualityAcceptableUncertainThreshold scanning proceeds after the specified document quality
 * has been reached on the video frame and while the detection uncertainty of the document stays
 * below `qualityUnacceptableUncertainThreshold`
 * @property qualityUnacceptableUncertainThreshold scanning is deactivated when the detection
 * uncertainty of the document exceeds this threshold
 * @property qualityLevelThresholds a set of threshold values for deciding the document quality levels
 * @property qualityLevelIndices returned analysis result quality levels
 * @property inputScales Specifies the set of image scales, should be in `[0.0, 1.0]` range.
 * Recommended scales set for images bigger than 2048x2048px: [0.25, 0.5, 0.75, 1.0]
 * Recommended scales set for images smaller than 2048x2048px: [0.5, 1.0]
 * @property inputScaleThresholdToProcessEntireImage Threshold of image resolution scale (1/4 by default)
 * to process entire image instead of processing sliding window patches in full resolution.
 * GalleroSDK Document Quality Analyzer works on various image resolutions and chooses the most suitable resolution
 * based on scale and image resolution. The value of this parameter is the threshold between
 * the scale at which entire image should be processed instead of slicing image in pieces.
 * For example, consider 12 MPx (4000x3000) image.
 * During image scaling, image is downsized to resolution with longest side equal to this scale.
 * So scale=1/4 means downsize the image so long side to two times less than processing network input size
 * scale=1/2 means downsize two times less than processing network size (2x), scale=3/4 means downsize
 * 1.33x less than processing network size, and scale=1 means no downsizing because image is smaller anyway
 *
 * With full image processing, you get 0.25 scaled image 1000x750,
 * 0.5 scaled image 2000x1500, 0.75 scaled image 3000x2250, and 1.0 scale stays 4000x3000.
 * Full image processing provides better accuracy, but sometimes better to preserve image's aspect ratio and dynamic range and process on untouched pixels without interpolation
 * So this parameter allows you to choose the preferred scale point to switch in between the modes.
 * With default value of `inputScaleThresholdToProcessEntireImage` = 1/4 it means:
 * scale=1/4: process entire image,
 * scale=0.5: process plain patches of scaled image,
 * scale=0.75: process plain patches of scaled image,
 * scale=1.0: process plain patches of scaled image,
 * You can disable the full image processing at all by setting `inputScaleThresholdToProcessEntireImage` to zero 0.0.
 * @property maxImageSize The maximum side of an input image to be pre-scaled to before processing.
 * Lower values reduce memory usage and inference time; higher values preserve input image detail but increase cost.
 * Default is 2000.
 * @property minEstimatedNumberOfSymbolsForDocument minimal required symbols count estimated in image for raising confidence threshold.
 * Default is 20.
 * @property processByTileConfiguration the [ProcessByTileConfiguration] used for the document quality analysis.
 * @property minRequiredOrientationConfidence minimum required confidence of textline orientation detection.
 * Default is 0.9
 * @property returnQualityHeatmap return per-pixel quality heatmap polygons array in the result object
 * @property compatibilityMode the [DocumentQualityAnalyzerCompatibilityModeConfiguration].
 * Allows you to run new quality analyzer with the old model
 */

data class DocumentQualityAnalyzerConfiguration(
    var qualityAnalysisModel: String = "",
    var qualityAcceptableUncertainThreshold: Double = 0.5,
    var qualityUnacceptableUncertainThreshold: Double = 0.5,
    var qualityLevelThresholds: List<DocumentQualityThreshold> = listOf(
        DocumentQualityThreshold(0.5, 0.5),
        DocumentQualityThreshold(0.7, 0.3),
        DocumentQualityThreshold(0.85, 0.3),
        DocumentQualityThreshold(0.9, 0.1)
    ),
    var qualityLevelIndices: List<DocumentQuality> = listOf(
        DocumentQuality.VERY_POOR,
        DocumentQuality.POOR,
        DocumentQuality.REASONABLE,
        DocumentQuality.GOOD,
        DocumentQuality.EXCELLENT
    ),
    var inputScales: List<Double> = listOf(1.0),
    var inputScaleThresholdToProcessEntireImage: Double = 0.25,
    var maxImageSize: Int = 2000,
    var minEstimatedNumberOfSymbolsForDocument: Int = 20,
    var processByTileConfiguration: ProcessByTileConfiguration = ProcessByTileConfiguration(),
    var minRequiredOrientationConfidence: Double = 0.9,
    var returnQualityHeatmap: Boolean = false,
    var compatibilityMode: DocumentQualityAnalyzerCompatibilityModeConfiguration? = null,
) : Parcelable {

    /**
     * Holds Android's Parcelable entry points. Keep it in sync with writeToParcel and Creator
     * whenever a field is added.
     */
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DocumentQualityAnalyzerConfiguration> = Creator()

        @JvmStatic
        fun default() = DocumentQualityAnalyzerConfiguration()
    }

    /**
     * Generic casts are unchecked, so a list with the wrong element type passes here and fails
     * later with ClassCastException inside map. An absent key takes the default below, which must
     * match the primary constructor. A key that is present but null fails the cast for every
     * non-nullable field.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        qualityAnalysisModel = if (source.containsKey("qualityAnalysisModel")) source["qualityAnalysisModel"] as String else "",
        qualityAcceptableUncertainThreshold = if (source.containsKey("qualityAcceptableUncertainThreshold")) (source["qualityAcceptableUncertainThreshold"] as Number).toDouble() else 0.5,
        qualityUnacceptableUncertainThreshold = if (source.containsKey("qualityUnacceptableUncertainThreshold")) (source["qualityUnacceptableUncertainThreshold"] as Number).toDouble() else 0.5,
        qualityLevelThresholds = if (source.containsKey("qualityLevelThresholds")) (source["qualityLevelThresholds"] as List<Map<String, Any?>>).map { DocumentQualityThreshold(it) }
            else listOf(
                DocumentQualityThreshold(0.5, 0.5),
                DocumentQualityThreshold(0.7, 0.3),
                DocumentQualityThreshold(0.85, 0.3),
                DocumentQualityThreshold(0.9, 0.1)
            ),
        qualityLevelIndices = if (source.containsKey("qualityLevelIndices")) (source["qualityLevelIndices"] as List<String>).map { DocumentQuality.fromJson(it) }
            else listOf(
            DocumentQuality.VERY_POOR,
            DocumentQuality.POOR,
            DocumentQuality.REASONABLE,
            DocumentQuality.GOOD,
            DocumentQuality.EXCELLENT
        ),
        inputScales = if (source.containsKey("inputScales")) (source["inputScales"] as List<Number>).map { it.toDouble() }
            else listOf(1.0),
        inputScaleThresholdToProcessEntireImage = if (source.containsKey("inputScaleThresholdToProcessEntireImage")) (source["inputScaleThresholdToProcessEntireImage"] as Number).toDouble() else 0.25,
        maxImageSize = if (source.containsKey("maxImageSize")) (source["maxImageSize"] as Number).toInt() else 2000,
        minEstimatedNumberOfSymbolsForDocument = if (source.containsKey("minEstimatedNumberOfSymbolsForDocument")) (source["minEstimatedNumberOfSymbolsForDocument"] as Number).toInt() else 20,
        processByTileConfiguration = if (source.containsKey("processByTileConfiguration")) ProcessByTileConfiguration(source["processByTileConfiguration"] as Map<String, Any?>)
            else ProcessByTileConfiguration(),
        minRequiredOrientationConfidence = if (source.containsKey("minRequiredOrientationConfidence")) (source["minRequiredOrientationConfidence"] as Number).toDouble() else 0.9,
        returnQualityHeatmap = if (source.containsKey("returnQualityHeatmap")) source["returnQualityHeatmap"] as Boolean else false,
        compatibilityMode = if (source.containsKey("compatibilityMode")) (source["compatibilityMode"]?.takeIf { it != JSONObject.NULL }?.let { DocumentQualityAnalyzerCompatibilityModeConfiguration(it as Map<String, Any?>) })
            else null
    )

    /**
     * JSON goes through a Map, so JSON and Map inputs follow the same key and default rules.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Lists are copied element by element so the clone shares no mutable state. A data class
     * copy() would share the same list and nested config instances.
     */
    fun clone(): DocumentQualityAnalyzerConfiguration {
        return DocumentQualityAnalyzerConfiguration(
            qualityAnalysisModel = qualityAnalysisModel,
            qualityAcceptableUncertainThreshold = qualityAcceptableUncertainThreshold,
            qualityUnacceptableUncertainThreshold = qualityUnacceptableUncertainThreshold,
            qualityLevelThresholds = qualityLevelThresholds.map { it.clone() },
            qualityLevelIndices = qualityLevelIndices.toList(),
            inputScales = inputScales.toList(),
            inputScaleThresholdToProcessEntireImage = inputScaleThresholdToProcessEntireImage,
            maxImageSize = maxImageSize,
            minEstimatedNumberOfSymbolsForDocument = minEstimatedNumberOfSymbolsForDocument,
            processByTileConfiguration = processByTileConfiguration.clone(),
            minRequiredOrientationConfidence = minRequiredOrientationConfidence,
            returnQualityHeatmap = returnQualityHeatmap,
            compatibilityMode = compatibilityMode?.clone()
        )
    }

    /**
     * Every key is always written, so reading the result back through the JSON constructor never
     * falls back to a default.
     */
    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject = JSONObject().apply {
        put("qualityAnalysisModel", qualityAnalysisModel)
        put("qualityAcceptableUncertainThreshold", qualityAcceptableUncertainThreshold)
        put("qualityUnacceptableUncertainThreshold", qualityUnacceptableUncertainThreshold)
        put("qualityLevelThresholds", JSONArray().apply {
            qualityLevelThresholds.forEach { put(it.toJson(config)) }
        })
        put("qualityLevelIndices", JSONArray().apply {
            // Quality levels use their toJson form here, which the Map constructor reads back with
            // fromJson. This is not the enum name that the Parcel uses.
            qualityLevelIndices.forEach { put(it.toJson()) }
        })
        put("inputScales", JSONArray().apply {
            inputScales.forEach { put(it) }
        })
        put("inputScaleThresholdToProcessEntireImage", inputScaleThresholdToProcessEntireImage)
        put("maxImageSize", maxImageSize)
        put("minEstimatedNumberOfSymbolsForDocument", minEstimatedNumberOfSymbolsForDocument)
        put("processByTileConfiguration", processByTileConfiguration.toJson(config))
        put("minRequiredOrientationConfidence", minRequiredOrientationConfidence)
        put("returnQualityHeatmap", returnQualityHeatmap)
        // A null compatibilityMode is written as JSONObject.NULL so the key stays present. The Map
        // constructor accepts both null and JSONObject.NULL for it.
        put("compatibilityMode", compatibilityMode?.toJson(config) ?: JSONObject.NULL)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel fields have no keys, only positions. The write order here must match the read order
     * in Creator.createFromParcel exactly, or every later field is read from the wrong offset.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(qualityAnalysisModel)
        writeDouble(qualityAcceptableUncertainThreshold)
        writeDouble(qualityUnacceptableUncertainThreshold)
        // Each list is prefixed by its size so the reader knows how many elements follow. For
        // example, the default thresholds write 4 followed by four threshold records.
        writeInt(qualityLevelThresholds.size)
        qualityLevelThresholds.forEach { it.writeToParcel(dest, flags) }
        writeInt(qualityLevelIndices.size)
        // Quality levels are written by enum name and read back with valueOf. Renaming a constant
        // makes valueOf throw IllegalArgumentException on parcels written with the old name.
        qualityLevelIndices.forEach { writeString(it.name) }
        writeInt(inputScales.size)
        inputScales.forEach { writeDouble(it) }
        writeDouble(inputScaleThresholdToProcessEntireImage)
        writeInt(maxImageSize)
        writeInt(minEstimatedNumberOfSymbolsForDocument)
        // The nested config writes its fields inline with no length prefix, so its own write and
        // read must agree on field count.
        processByTileConfiguration.writeToParcel(dest, flags)
        writeDouble(minRequiredOrientationConfidence)
        writeInt(if (returnQualityHeatmap) 1 else 0)
        // A 0/1 flag marks whether a compatibilityMode record follows. The reader checks this flag
        // before reading any nested fields.
        if (compatibilityMode == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // compatibilityMode is a mutable var property, so Kotlin cannot smart-cast it after
            // the null check, and !! is required.
            compatibilityMode!!.writeToParcel(dest, flags)
        }
        // Keeps the with-block, and so the expression-bodied override, returning Unit.
        Unit
    }

    class Creator : Parcelable.Creator<DocumentQualityAnalyzerConfiguration> {

        override fun createFromParcel(parcel: Parcel): DocumentQualityAnalyzerConfiguration {
            // qualityAnalysisModel is non-null and written with writeString, so a null here means
            // the reader and writer are out of step.
            val model = parcel.readString()!!
            // scoreThreshold holds qualityAcceptableUncertainThreshold, and dnsThreshold below
            // holds qualityUnacceptableUncertainThreshold, in that order.
            val scoreThreshold = parcel.readDouble()
            val dnsThreshold = parcel.readDouble()
            val scanningThresholdsCount = parcel.readInt()
            val scanningThresholds =
                List(scanningThresholdsCount) { DocumentQualityThreshold.CREATOR.createFromParcel(parcel) }
            val scanningIndicesCount = parcel.readInt()
            val scanningIndices =
                List(scanningIndicesCount) { DocumentQuality.valueOf(parcel.readString()!!) }
            val scalesCount = parcel.readInt()
            val inputScales = List(scalesCount) { parcel.readDouble() }
            val inputScaleThresholdToProcessEntireImage = parcel.readDouble()
            val maxImageSize = parcel.readInt()
            val minEstimatedNumberOfSymbolsForDocument = parcel.readInt()
            val processByTileConfiguration = ProcessByTileConfiguration.CREATOR.createFromParcel(parcel)
            val minRequiredOrientationConfidence = parcel.readDouble()
            // Any nonzero value is read as true, which mirrors the 1/0 written for
            // returnQualityHeatmap.
            val returnQualityHeatmap = parcel.readInt() != 0
            val compatibilityMode: DocumentQualityAnalyzerCompatibilityModeConfiguration?
            val compatibilityModeFlag = parcel.readInt()
            // The nested record is read only when the flag is nonzero, matching the branch in
            // writeToParcel.
            if (compatibilityModeFlag == 0) {
                compatibilityMode = null
            } else {
                compatibilityMode = parcelableCreator<DocumentQualityAnalyzerCompatibilityModeConfiguration>().createFromParcel(parcel)
            }
            return DocumentQualityAnalyzerConfiguration(
                qualityAnalysisModel = model,
                qualityAcceptableUncertainThreshold = scoreThreshold,
                qualityUnacceptableUncertainThreshold = dnsThreshold,
                qualityLevelThresholds = scanningThresholds,
                qualityLevelIndices = scanningIndices,
                inputScales = inputScales,
                inputScaleThresholdToProcessEntireImage = inputScaleThresholdToProcessEntireImage,
                maxImageSize = maxImageSize,
                minEstimatedNumberOfSymbolsForDocument = minEstimatedNumberOfSymbolsForDocument,
                processByTileConfiguration = processByTileConfiguration,
                minRequiredOrientationConfidence = minRequiredOrientationConfidence,
                returnQualityHeatmap = returnQualityHeatmap,
                compatibilityMode = compatibilityMode
            )
        }

        /**
         * Required by Parcelable.Creator for unmarshalling arrays. The slots start as null.
         */
        override fun newArray(size: Int): Array<DocumentQualityAnalyzerConfiguration?> {
            return arrayOfNulls(size)
        }
    }

}
