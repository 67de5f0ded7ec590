/*
 * Keeps an ordered page list for a reorder screen, seeded from the session document. Each move
 * replaces the list with a new one, and saving writes the id order back only when it changed, then
 * goes back.
 */
package io.gallero.sdk.ui_v2.document.screen.reorder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.document.configuration.ReorderPagesScreenConfiguration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class ReorderViewModel(
    val config: ReorderPagesScreenConfiguration,
    val bottomBarBackground: GalleroColor,
    val topBarBackground: GalleroColor,
    private val cameraSession: IReorderViewModel,
    private val backgroundDispatcher: CoroutineContext,
) : ViewModel() {

    /**
     * Captured once at construction, so onSave can skip the save when the order ends up unchanged.
     */
    private val originalOrderedIds = cameraSession.document.pageIds()

    val pages = MutableStateFlow(
        cameraSession.document.pages
            .map { ReorderedPage(it.uuid, it.documentPreviewFileUri) }
    )

    private val newOrderedIds get() = pages.value.map { it.id }

    fun onPagePositionChanged(oldPosition: Int, newPosition: Int) {
        if (oldPosition != -1 && newPosition != -1) {
            // Example: moving [A, B, C] from 0 to 2 removes A, giving [B, C], then inserts at
            // index 2, giving [B, C, A]. A new list is assigned so that collectors of the flow see
            // the change.
            pages.value = pages.value.toMutableList().apply {
                val item = get(oldPosition)
                remove(item)
                add(newPosition, item)
            }.toList()
        }
    }

    fun onSave() {
        // The save and the navigation run on backgroundDispatcher in this order, so goBack is
        // called only after any save returns.
        viewModelScope.launch(backgroundDispatcher) {
            if (originalOrderedIds != newOrderedIds) cameraSession.saveNewOrderedPages(newOrderedIds)
            cameraSession.goBack()
        }
    }
}
