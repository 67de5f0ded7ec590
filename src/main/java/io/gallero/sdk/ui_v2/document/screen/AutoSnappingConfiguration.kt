/*
 * Auto-snapping settings that default to disabled, with sensitivity 0.66 and shake detection on.
 */
package io.gallero.sdk.ui_v2.document.screen

data class AutoSnappingConfiguration(
    val enabled: Boolean = false,
    val sensitivity: Float = 0.66f,
    val forceAutoFocusBeforeSnap: Boolean = false,
    val shakeDetectionEnabled: Boolean = true
)
