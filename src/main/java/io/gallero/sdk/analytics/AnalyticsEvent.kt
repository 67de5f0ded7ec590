package io.gallero.sdk.analytics

import org.json.JSONArray
import org.json.JSONObject

/**
 * Something the SDK reports to its analytics subscribers: the event's name and its values.
 */
class AnalyticsEvent(val name: String, var values: List<String> = emptyList()) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("name", name)
        put("values", JSONArray(values))
    }
}
