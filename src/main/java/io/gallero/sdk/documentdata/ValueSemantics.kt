/*
 * The meaning of a field value, serialized as the constant name; an unknown name makes fromJson
 * throw.
 */
package io.gallero.sdk.documentdata

/**
 * What a field value means.
 */
enum class ValueSemantics {
    AVAILABLE,
    NOT_AVAILABLE,
    UNKNOWN;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): ValueSemantics = valueOf(json)
    }
}
