package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.common.components.BottomSheetState

/**
 * Suspends, so it must be called from a coroutine scope.
 */
suspend fun collapseBottomSheet(bottomSheetState: BottomSheetState) {
    bottomSheetState.collapse()
}

/**
 * Expands a collapsed sheet and collapses an expanded one. Suspends, so it must be called from a
 * coroutine scope.
 */
suspend fun toggleBottomSheet(bottomSheetState: BottomSheetState) {
    if (bottomSheetState.isExpanded) bottomSheetState.collapse() else bottomSheetState.expand()
}
