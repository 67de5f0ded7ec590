package io.gallero.sdk.documentqualityanalyzer

/**
 * Setting this flag enables compatibility with the API of the indicated SDK version.
 */
@Suppress("EnumEntryName")
enum class DocumentQualityAnalyzerCompatibilityMode {

    @Suppress("unused")
    V8;

    /**
     * The entry name is the JSON value. fromJson throws IllegalArgumentException for anything
     * else, including "v8".
     */
    fun toJson(): String = this.name

    @Suppress("unused")
    companion object {
        @JvmStatic
        fun fromJson(json: String): DocumentQualityAnalyzerCompatibilityMode = DocumentQualityAnalyzerCompatibilityMode.valueOf(json)
    }

}
