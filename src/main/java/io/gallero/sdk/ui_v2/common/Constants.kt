/*
 * Holds shared UI values for the SDK's Compose screens in the nested Ui object, as dp sizes and
 * plain numeric durations, rates and counts, read as Constants.Ui.name.
 */
package io.gallero.sdk.ui_v2.common

import androidx.compose.ui.unit.dp

object Constants {

    object Ui {

        val hintContentSize = 32.dp
        val bottomSheetCornerRadius = 10.dp
        val finderBaseInset = 16.dp
        val actionBarHeight = 56.dp
        val bottomGuidanceMinSize = 40.dp
        val bottomGuidanceMaxSize = 60.dp
        val actionBarSheetPadding = 16.dp

        val defaultCornerRadius = 4.dp
        val buttonMinHeight = 64.dp
        const val documentAnimatedPreviewSize = 1000
        const val shimmerAnimationDurationMs = 1000

        /**
         * Declared as Long, unlike the Int durations below, so it can be passed directly where a
         * Long is expected.
         */
        const val defaultClicksThrottleTimeMs = 300L
        const val defaultDialogAppearanceDurationMs = 250
        const val defaultDisplayFps = 60
    }
}
