/*
 * Collapses the bottom sheet it is given; run is a suspend function, so callers need a coroutine.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.common.components.BottomSheetState

internal class FindAndPickCollapseSheet(
    private val bottomSheetState: BottomSheetState
) {
    suspend fun run() {
        bottomSheetState.collapse()
    }
}
