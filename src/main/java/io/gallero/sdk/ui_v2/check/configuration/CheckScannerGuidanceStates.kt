/*
 * Holds the five guidance strings the check scanner shows, each defaulting to a "?"-prefixed key.
 * Instances come from defaults, a Map or a JSONObject, and toJson writes the same five keys back.
 */
package io.gallero.sdk.ui_v2.check.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Guidance for the Check Scanner.
 */
@Parcelize
data class CheckScannerGuidanceStates(
    /** No check found. */
    var noCheckFound: String = "?checkUserGuidanceNoCheckFound",
    
    /** Scanning in progress. */
    var scanningProgress: String = "?checkUserGuidanceScanningProgress",
    
    /** Too dark. */
    var tooDark: String = "?checkUserGuidanceTooDark",
    
    /** Too small. */
    var tooSmall: String = "?checkUserGuidanceTooSmall",
    
    /** Bad perspective. */
    var badPerspective: String = "?checkUserGuidanceBadPerspective",
) : Parcelable {
    
    /**
     * Only a missing key falls back to the default; a present key is cast unchecked, so
     * {"tooDark": null} or a non-String value throws instead of using the default.
     */
    constructor(source: Map<String, Any?>) : this(
        noCheckFound = if (source.containsKey("noCheckFound")) source["noCheckFound"] as String else "?checkUserGuidanceNoCheckFound",
        scanningProgress = if (source.containsKey("scanningProgress")) source["scanningProgress"] as String else "?checkUserGuidanceScanningProgress",
        tooDark = if (source.containsKey("tooDark")) source["tooDark"] as String else "?checkUserGuidanceTooDark",
        tooSmall = if (source.containsKey("tooSmall")) source["tooSmall"] as String else "?checkUserGuidanceTooSmall",
        badPerspective = if (source.containsKey("badPerspective")) source["badPerspective"] as String else "?checkUserGuidanceBadPerspective",
    )
    
    /**
     * The JSON object is turned into a Map first, so the Map constructor's key and default rules
     * apply here too.
     */
    constructor(json: JSONObject) : this(json.toMap())
    
    /**
     * All five fields are written under the same keys the Map constructor reads.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
        put("noCheckFound", this@CheckScannerGuidanceStates.noCheckFound)
        put("scanningProgress", this@CheckScannerGuidanceStates.scanningProgress)
        put("tooDark", this@CheckScannerGuidanceStates.tooDark)
        put("tooSmall", this@CheckScannerGuidanceStates.tooSmall)
        put("badPerspective", this@CheckScannerGuidanceStates.badPerspective)
    }
    
    /**
     * Because every field is a var, the copy is needed to edit settings without changing the
     * original instance.
     */
    fun clone() = copy()
    
    companion object {
        /**
         * Create [CheckScannerGuidanceStates] instance with default values.
         */
        @JvmStatic
        fun default() = CheckScannerGuidanceStates()
    }
}
