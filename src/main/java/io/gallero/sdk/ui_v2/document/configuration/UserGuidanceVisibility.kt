/*
 * Lists when guidance is shown and maps each value to and from its constant name for JSON.
 */
package io.gallero.sdk.ui_v2.document.configuration

enum class UserGuidanceVisibility {
    /** User guidance is shown at all times */
    ENABLED,

    /** User guidance is shown only when auto snapping is enabled and hidden otherwise */
    AUTO_CAPTURE_ONLY,

    /** User guidance is never shown */
    DISABLED;

    fun toJson() = name

    companion object {
        /**
         * Throws IllegalArgumentException for unknown names.
         */
        @JvmStatic
        fun fromJson(json: String) = UserGuidanceVisibility.valueOf(json)
    }
}
