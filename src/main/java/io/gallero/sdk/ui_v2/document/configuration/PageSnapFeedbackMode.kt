/*
 * Defines the closed set of snap feedback variants and how callers get one. Each subclass supplies
 * a "_type" tag, a copy through clone and a JSON form. toJson uses ToJsonConfiguration.default()
 * when no configuration is passed. The companion has a no-argument factory for each variant and a
 * map factory that picks the subclass from the "_type" entry.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

sealed class PageSnapFeedbackMode : Parcelable {
    abstract val _type: String

    abstract fun clone(): PageSnapFeedbackMode

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        /**
         * Creates a PageSnapFunnelAnimation
         */
        @JvmStatic
        fun pageSnapFunnelAnimation(): PageSnapFunnelAnimation {
            return PageSnapFunnelAnimation()
        }

        /**
         * Creates a PageSnapCheckMarkAnimation
         */
        @JvmStatic
        fun pageSnapCheckMarkAnimation(): PageSnapCheckMarkAnimation {
            return PageSnapCheckMarkAnimation()
        }

        /**
         * Creates a PageSnapFeedbackNone
         */
        @JvmStatic
        fun pageSnapFeedbackNone(): PageSnapFeedbackNone {
            return PageSnapFeedbackNone()
        }

        /**
         * Creates the subclass named by the "_type" entry of the given map
         */
        @JvmStatic
        operator fun invoke (source: Map<String, Any?>): PageSnapFeedbackMode {
            // A map with "_type" set to "PageSnapCheckMarkAnimation" goes to that class's map
            // constructor, and its other absent keys take their defaults. A missing "_type" reads
            // as null and falls into else.
            return when(source["_type"]) {
                "PageSnapFunnelAnimation" -> PageSnapFunnelAnimation(source)
                "PageSnapCheckMarkAnimation" -> PageSnapCheckMarkAnimation(source)
                "PageSnapFeedbackNone" -> PageSnapFeedbackNone(source)
                else -> {
                    // The message holds the raw tag, shown as "null" when the key is absent.
                    throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
                }
            }
        }
    }
}
