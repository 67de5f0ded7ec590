package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

/** The step the camera screen is at. */
sealed class ScanningState

data object Initial : ScanningState()

data object Scanning : ScanningState()

/** The user guidance shows, in full when no view finder shows the way. */
data class ShowGuidance(val showFullGuidance: Boolean) : ScanningState()

data object Capturing : ScanningState()

/** Waiting for the initial scan delay, with the guidance as in [ShowGuidance]. */
data class Delay(val showFullGuidance: Boolean) : ScanningState()

data object ErrorLimitReached : ScanningState()

data object Error : ScanningState()

/** The introduction button was clicked. */
data object IntroClickAction : UiAction

/** The page preview was clicked. */
data object ReviewClickAction : UiAction
