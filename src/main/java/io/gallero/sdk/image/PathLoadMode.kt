/*
 * Chooses how a path image loads; its JSON form is the constant name, which fromJson reads back
 * with valueOf.
 */
package io.gallero.sdk.image

enum class PathLoadMode {
    EAGER,
    LAZY,
    LAZY_WITH_COPY;

    fun toJson(): String {
        return name
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): PathLoadMode {
            return PathLoadMode.valueOf(json)
        }
    }
}
