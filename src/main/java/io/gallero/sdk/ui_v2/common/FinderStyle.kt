/*
 * Defines the closed set of finder styles and a factory that picks the concrete subclass from a
 * map's _type entry. Each subclass supplies its own tag, JSON form and copy.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Base Finder Style.
 */
sealed class FinderStyle: Parcelable {
    abstract val _type: String

    /** Serializes all fields into a json object. */
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject
    abstract fun clone(): FinderStyle

    companion object {
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): FinderStyle {
            // A missing _type reads as null and falls into the else branch, so the exception
            // message shows null.
            return when (source["_type"]) {
                "FinderCorneredStyle" -> FinderCorneredStyle(source)
                "FinderStrokedStyle" -> FinderStrokedStyle(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        }

        @JvmStatic
        fun finderCorneredStyle(): FinderCorneredStyle {
            return FinderCorneredStyle()
        }
        @JvmStatic
        fun finderStrokedStyle(): FinderStrokedStyle {
            return FinderStrokedStyle()
        }
    }
}
