package io.gallero.sdk.documentqualityanalyzer

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * This is an annotation class for character-level annotation results.
 * It contains all character-level metrics needed for detecting the quality.
 */
data class CharacterLevelAnnotation(

    /**
     * Represents the overall center of the character,
     * specifically the midpoint between the center top and center bottom coordinates.
     * Objects of this class define the location of the center point
     * in the Cartesian Coordinate System on a 2D plane.
     */
    val plotCenter: PointF,

    /**
     * Represents the width of the bounding box around the word, normalized between 0 and 1.
     */
    val plotWidth: Double,

    /**
     * Represents the height of the character, normalized between 0 and 1.
     */
    val plotHeight: Double,

    /**
     * OCR-ability on the character-level means: How likely can a
     * human being or an OCR system try to guess the character.
     *
     * 1.0 means perfect certainty. 0.0 means absolute uncertainty.
     *
     * The ocrability multiplied by the text-confidence will result
     * in the document-level quality.
     */
    val ocrability: Double,

    /**
     * The image contrast of the character, normalized between 0 and 1.
     */
    val contrast: Double,

    /**
     * Represents the font size (in pt) of the text on a scale from very small to very large.
     */
    val fontSize: Double,

    /**
     * The orientation of the character in radiant around the x axis.
     */
    val orientation: Double,

    /**
     * The [orientation] value, normalized between 0 and 1.
     * Useful to create a conditional color (green to red) for annotations.
     */
    val orientationNormalized: Double,

    /**
     * The deviation from an expected orientation in radiant.
     * 0 equals match to the OS document-level orientation.
     */
    val orientationDeviation: Double,

) : Parcelable {

    /**
     * Every key must be present, since getValue throws NoSuchElementException otherwise. A null or
     * non-numeric value fails its cast. Any Number is accepted, so an integer such as 1 becomes
     * 1.0.
     */
    constructor(source: Map<String, Any?>) : this(
        plotCenter = source.getValue("plotCenter").let { it as Map<String, Any?> }.let {
            // PointF stores floats, so the coordinates lose precision when read from doubles.
            PointF(
                (it["x"] as Number).toFloat(),
                (it["y"] as Number).toFloat()
            )
        },
        plotWidth = source.getValue("plotWidth").let { (it as Number).toDouble() },
        plotHeight = source.getValue("plotHeight").let { (it as Number).toDouble() },
        ocrability = source.getValue("ocrability").let { (it as Number).toDouble() },
        contrast = source.getValue("contrast").let { (it as Number).toDouble() },
        fontSize = source.getValue("fontSize").let { (it as Number).toDouble() },
        orientation = source.getValue("orientation").let { (it as Number).toDouble() },
        orientationNormalized = source.getValue("orientationNormalized").let { (it as Number).toDouble() },
        orientationDeviation = source.getValue("orientationDeviation").let { (it as Number).toDouble() },
    )

    /**
     * Same key requirements as the map constructor, because this delegates to it.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * PointF is mutable, so the center is copied instead of shared. A data class copy() would keep
     * the same PointF, and a change to one center would show in both.
     */
    @Suppress("unused")
    fun clone(): CharacterLevelAnnotation =
        CharacterLevelAnnotation(
            plotCenter = PointF(plotCenter.x, plotCenter.y),
            plotWidth = plotWidth,
            plotHeight = plotHeight,
            ocrability = ocrability,
            contrast = contrast,
            fontSize = fontSize,
            orientation = orientation,
            orientationNormalized = orientationNormalized,
            orientationDeviation = orientationDeviation,
        )

    /**
     * @param config specifies the output
     *
     * @return the JSON representation of this object
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply {
            // Key names must match those the map constructor reads, so the output can be passed
            // back to the JSONObject constructor. The config argument does not change anything
            // here.
            put("plotCenter", JSONObject().apply {
                put("x", plotCenter.x)
                put("y", plotCenter.y)
            })
            put("plotWidth", plotWidth)
            put("plotHeight", plotHeight)
            put("ocrability", ocrability)
            put("contrast", contrast)
            put("fontSize", fontSize)
            put("orientation", orientation)
            put("orientationNormalized", orientationNormalized)
            put("orientationDeviation", orientationDeviation)
        }

    @Suppress("unused")
    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in createFromParcel: the point first, then eight
     * doubles in declaration order. Swapping two doubles would not fail; it would just swap the
     * values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(plotCenter, flags)
        dest.writeDouble(plotWidth)
        dest.writeDouble(plotHeight)
        dest.writeDouble(ocrability)
        dest.writeDouble(contrast)
        dest.writeDouble(fontSize)
        dest.writeDouble(orientation)
        dest.writeDouble(orientationNormalized)
        dest.writeDouble(orientationDeviation)
    }

    /**
     * Parcelable looks up a static field called CREATOR, so this companion must keep that name.
     */
    companion object CREATOR : Parcelable.Creator<CharacterLevelAnnotation> {
        override fun createFromParcel(parcel: Parcel): CharacterLevelAnnotation {
            // The !! throws if the parcel held null for the point. writeToParcel never writes
            // null, because plotCenter is non-null.
            return CharacterLevelAnnotation(
                plotCenter = parcel.readParcelable<PointF>(
                    CharacterLevelAnnotation::class.java.classLoader,
                )!!,
                plotWidth = parcel.readDouble(),
                plotHeight = parcel.readDouble(),
                ocrability = parcel.readDouble(),
                contrast = parcel.readDouble(),
                fontSize = parcel.readDouble(),
                orientation = parcel.readDouble(),
                orientationNormalized = parcel.readDouble(),
                orientationDeviation = parcel.readDouble(),
            )
        }

        override fun newArray(size: Int): Array<CharacterLevelAnnotation?> {
            return arrayOfNulls(size)
        }
    }

}
