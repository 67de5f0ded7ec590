/*
 * Fixed dimensions for bottom sheet scaffolds: 8dp sheet elevation and 56dp pick height.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object BottomSheetScaffoldDefaults {
    val SheetElevation: Dp = 8.dp
    val SheetPickHeight: Dp = 56.dp
}
