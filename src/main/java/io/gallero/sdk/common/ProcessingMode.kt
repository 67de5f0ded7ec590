package io.gallero.sdk.common

/**
 * How a scanner processes its input.
 */
enum class ProcessingMode {
    /**
     * The scanner decides for itself.
     */
    AUTO;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): ProcessingMode = valueOf(json)
    }
}
