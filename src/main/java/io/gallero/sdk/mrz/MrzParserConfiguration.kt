/*
 * Holds the parser's one setting, how incomplete results are handled, and converts it to and from
 * a map, a JSONObject and a Parcel. ACCEPT is the default both in the primary constructor and when
 * the key is missing from a map.
 */
package io.gallero.sdk.mrz

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Configuration for [MrzParser]
 *
 * @property incompleteResultHandling - Defines how incomplete results are handled.
 */
@Parcelize
public data class MrzParserConfiguration(
    var incompleteResultHandling: MrzIncompleteResultHandling = MrzIncompleteResultHandling.ACCEPT
) : Parcelable {

    public companion object {
        @JvmStatic
        public fun default(): MrzParserConfiguration = MrzParserConfiguration()
    }

    /**
     * A present key must map to a String that fromJson accepts. Any other value type, or null,
     * makes the cast throw.
     */
    public constructor(source: Map<String, Any?>) : this(
        incompleteResultHandling = if (source.containsKey("incompleteResultHandling"))
            MrzIncompleteResultHandling.fromJson(source["incompleteResultHandling"] as String) else MrzIncompleteResultHandling.ACCEPT
    )

    public constructor(json: JSONObject) : this(json.toMap())

    public fun clone(): MrzParserConfiguration = copy()

    /**
     * The key written here is the same one the map constructor reads, so this output can be passed
     * back to the JSONObject constructor.
     */
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("incompleteResultHandling", incompleteResultHandling.toJson())
    }
}
