package io.gallero.sdk.mrz

/**
 * Whether an MRZ whose check digits do not all match is still reported as found.
 */
enum class MrzIncompleteResultHandling {
    ACCEPT,
    REJECT;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): MrzIncompleteResultHandling = valueOf(json)
    }
}
