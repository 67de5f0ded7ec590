/*
 * Auto-snapping counts as enabled only when the flag is true and scanning hasn't reached
 * ErrorLimitReached.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

class AutoSnappingEnabledCombiner {

    suspend operator fun invoke(
        autoSnappingEnabled: Boolean,
        step: ScanningState
    ): Boolean = autoSnappingEnabled &&
            step != ErrorLimitReached
}
