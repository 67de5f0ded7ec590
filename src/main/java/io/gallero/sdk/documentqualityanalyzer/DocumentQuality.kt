package io.gallero.sdk.documentqualityanalyzer

/**
 * The [DocumentQuality] enum represents an estimated quality level of an input image.
 * The quality levels range from [VERY_POOR] to [EXCELLENT], indicating the relative merits of the image being analyzed.
 * Each level signifies a certain threshold of expected performance or accuracy when using that image for
 * document processing tasks, such as OCR, classification or data extraction.
 *
 * - [EXCELLENT]: The image quality is exceptional and ideal for processing, ensuring maximum accuracy and reliability in outcomes.
 * - [GOOD]: The image quality is strong and reliable for most processing tasks, though not at the same level as 'Excellent'.
 * - [REASONABLE]: The image quality is decent, suitable for processing but may not always achieve the best results.
 * - [POOR]: The image quality is subpar, likely leading to reduced accuracy and potential challenges in processing.
 * - [VERY_POOR]: The image quality is extremely low, probably making it difficult to process effectively and reliably.
 */
enum class DocumentQuality {

    /**
     * Entries run from worst to best, so ordinal and compareTo follow quality. Reordering or
     * inserting entries changes both.
     */
    @Suppress("unused")
    VERY_POOR,

    @Suppress("unused")
    POOR,

    @Suppress("unused")
    REASONABLE,

    @Suppress("unused")
    GOOD,

    @Suppress("unused")
    EXCELLENT;

    /**
     * The entry name is the JSON value, so renaming an entry changes the serialized form.
     */
    fun toJson(): String = this.name

    @Suppress("unused")
    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for unknown strings.
         */
        @JvmStatic
        fun fromJson(json: String): DocumentQuality = DocumentQuality.valueOf(json)
    }

}
