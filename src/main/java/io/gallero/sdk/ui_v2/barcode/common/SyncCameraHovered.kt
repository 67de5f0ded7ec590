/*
 * Overwrites the view model's cameraHovered value with whether the bottom sheet is currently
 * expanded.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.common.components.BottomSheetState

fun syncCameraHovered(
    viewModel: BaseBarcodeViewModel,
    bottomSheetState: BottomSheetState
) {
    viewModel.cameraHovered.value = bottomSheetState.isExpanded
}
