/*
 * Carries the settings of one binarization filter and moves them between a map, JSON and a Parcel.
 * The map constructor, toJson and writeToParcel with CREATOR each handle the same three fields.
 */
package io.gallero.sdk.imageprocessing

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Binarizes against a local threshold whose neighbourhood the preset sets; denoise (0..1) first
 * smooths the image.
 */
data class CustomBinarizationFilter(
    var outputMode: OutputMode = OutputMode.BINARY,
    var denoise: Double = 0.5,
    var preset: BinarizationFilterPreset = BinarizationFilterPreset.PRESET_4
) : ParametricFilter() {

    override val _type: String = "CustomBinarizationFilter"

    /**
     * Missing keys take the primary constructor's defaults. denoise accepts any Number, so 1
     * becomes 1.0. A value of the wrong type, or an unknown enum name, throws.
     */
    constructor(source: Map<String, Any?>) : this(
        outputMode = if (source.containsKey("outputMode")) OutputMode.fromJson(source["outputMode"] as String) else OutputMode.BINARY,
        denoise = if (source.containsKey("denoise")) (source["denoise"] as Number).toDouble() else 0.5,
        preset = if (source.containsKey("preset")) BinarizationFilterPreset.fromJson(source["preset"] as String) else BinarizationFilterPreset.PRESET_4
    )

    /**
     * config is not used here; _type is written so that ParametricFilter.invoke can rebuild this
     * class.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject()
        .put("_type", _type)
        .put("outputMode", outputMode.toJson())
        .put("denoise", denoise)
        .put("preset", preset.toJson())

    /**
     * copy() is enough, since every field is an enum or a Double.
     */
    override fun clone(): CustomBinarizationFilter = copy()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order (outputMode, denoise, preset) must match the read order in
        // createFromParcel.
        dest.writeString(outputMode.name)
        dest.writeDouble(denoise)
        dest.writeString(preset.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomBinarizationFilter> {
            override fun createFromParcel(parcel: Parcel) = CustomBinarizationFilter(
                OutputMode.valueOf(parcel.readString()!!),
                parcel.readDouble(),
                BinarizationFilterPreset.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int) = arrayOfNulls<CustomBinarizationFilter>(size)
        }
    }
}
