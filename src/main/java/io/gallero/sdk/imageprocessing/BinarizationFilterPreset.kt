package io.gallero.sdk.imageprocessing

/** Neighbourhood sizes of the binarization threshold, from small (PRESET_1) to large (PRESET_5). */
enum class BinarizationFilterPreset {
    PRESET_1, PRESET_2, PRESET_3, PRESET_4, PRESET_5;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): BinarizationFilterPreset = valueOf(json)
    }
}
