/*
 * Declares what the review screen may ask of the session behind it: page actions, navigation to
 * cropping and reordering, delete dialogs, submit and preview refresh. This comes on top of the
 * document holding, progress and back support it inherits. ReviewUiAction is sealed, so a when
 * over the screen's actions can cover every case without an else branch.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import io.gallero.sdk.ui_v2.document.screen.ICanGoBack
import io.gallero.sdk.ui_v2.document.screen.IDocumentHolder
import io.gallero.sdk.ui_v2.document.screen.IProgressAware
import io.gallero.sdk.ui_v2.document.screen.PageUUID

/** The session that the review screen works in: its page actions, navigation and submit. */
interface IReviewViewModel : IDocumentHolder, IProgressAware, ICanGoBack {
    suspend fun reviewRetakePage(pageId: PageUUID)

    /**
     * The page id is nullable, so implementations must handle a call made with no current page.
     */
    suspend fun reviewAddPage(currentPage: PageUUID?)

    suspend fun reviewNavigatePageCrop(pageId: PageUUID)

    suspend fun reviewNavigateReorder()

    suspend fun reviewShowDeletePageDialog(pageId: PageUUID)

    suspend fun reviewShowDeleteAllDialog()

    suspend fun reviewSubmitDocument()

    /**
     * ICroppingViewModel declares the same signature, so a class implementing both provides one
     * shared override.
     */
    suspend fun updateCurrentPreview()
}

/** What the user does on the review screen. */
sealed interface ReviewUiAction {
    data object AddClick : ReviewUiAction
    data object RetakeClick : ReviewUiAction
    data object CroppingClick : ReviewUiAction
    data object RotateClick : ReviewUiAction
    data object DeleteClick : ReviewUiAction
    data object SubmitClick : ReviewUiAction
    data object GoPreviousPage : ReviewUiAction
    data object GoNextPage : ReviewUiAction
    data object PageZoomClick : ReviewUiAction
    data object ZoomCloseClick : ReviewUiAction
    data object ToolbarMoreMenuDeleteAll : ReviewUiAction
    data object ToolbarMoreMenuReorder : ReviewUiAction
    data object GoBack : ReviewUiAction
    /**
     * Both index events are data classes, so two events with equal indexes compare equal.
     */
    data class CurrentPageChanged(val index: Int) : ReviewUiAction
    data class PagerSwipeTo(val index: Int) : ReviewUiAction
    data class GestureState(val pointerId: Long, val isActive: Boolean) : ReviewUiAction
}
