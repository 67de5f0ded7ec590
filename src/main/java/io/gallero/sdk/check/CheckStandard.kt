/*
 * The JSON form is the constant's name; fromJson throws IllegalArgumentException on unknown names.
 */
package io.gallero.sdk.check

/**
 * Check standards, by country.
 */
enum class CheckStandard {
    USA,
    CAN,
    FRA;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): CheckStandard = valueOf(json)
    }
}
