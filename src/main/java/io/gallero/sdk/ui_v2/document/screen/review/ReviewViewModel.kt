/*
 * Drives a document review screen: it maps UI actions to page navigation, zoom, rotation and calls
 * on the scan session, and it exposes state flows for the view to observe. Click actions pass
 * through onUiAction into a shared flow, which init throttles with throttleFirst and collects.
 * Pager swipes skip that flow. currentPageIndex indexes the session's page list. A non-null
 * zoomedPage hides the pager and the more button. Rotation waits for a deferred that the view
 * completes before progress is hidden.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.utils.throttleFirst
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReviewViewModel(
    val config: ReviewScreenConfiguration,
    val pagesLimit: Int,
    val scanSession: IReviewViewModel,
    val bottomBarBackground: GalleroColor,
    val topBarBackground: GalleroColor,
    val backgroundDispatcher: CoroutineContext,
    val fileIOProcessor: FileIOProcessor,
    arguments: Bundle,
) : ViewModel() {

    /**
     * With no replay and no buffer, emit suspends until the collector started in init takes the
     * action, and an action emitted while nothing collects is lost.
     */
    private val uiActions = MutableSharedFlow<ReviewUiAction>(replay = 0, extraBufferCapacity = 0)
    /**
     * Uuid of the page to open first, read once from the arguments; when it is null,
     * getInitialPageIndex falls back to its other cases.
     */
    private val pageId = arguments.getString("pageIdArg")

    val zoomedPage = MutableStateFlow<Page?>(null)

    val pages = scanSession.document.pagesFlow
    val pagesCount = pages
        .map { it.size }
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = scanSession.document.pages.size)
    /**
     * Starts from getInitialPageIndex and later changes through swipes, the arrow actions and
     * CurrentPageChanged.
     */
    val currentPageIndex = MutableStateFlow(getInitialPageIndex())
    val pagerVisible = zoomedPage.map { it == null }
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = true)
    /**
     * True only when no page is zoomed, there are at least two pages, and pagesLimit is above 1;
     * for example, 3 pages with pagesLimit 1 gives false.
     */
    val moreButtonVisible = combine(
        zoomedPage.map { it == null },
        pages.map { it.size > 1 }
    ) { isPageZoomed, hasManyPages -> isPageZoomed && hasManyPages && pagesLimit > 1 }
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = pagesCount.value > 1)
    val progressShowing = scanSession.progressShowing
    /**
     * Each emission carries a deferred that the view completes when its rotation animation ends,
     * and onRotateClicked suspends until then.
     */
    val rotatePageOnView = MutableSharedFlow<CompletableDeferred<Boolean>>()

    init {
        // One collector handles actions one at a time, so a suspending handler such as rotation
        // holds back the next action.
        uiActions.throttleFirst(Constants.Ui.defaultClicksThrottleTimeMs)
            .onEach {
                when (it) {
                    ReviewUiAction.AddClick -> onAddClicked()
                    ReviewUiAction.RetakeClick -> onRetakeClicked()
                    ReviewUiAction.CroppingClick -> onCroppingClicked()
                    ReviewUiAction.RotateClick -> onRotateClicked()
                    ReviewUiAction.DeleteClick -> onDeleteClicked()
                    ReviewUiAction.SubmitClick -> onSubmitClicked()
                    ReviewUiAction.GoPreviousPage -> onGoLeftPage()
                    ReviewUiAction.GoNextPage -> onGoRightPage()
                    ReviewUiAction.PageZoomClick -> onPageZoomClicked()
                    ReviewUiAction.ZoomCloseClick -> onZoomCloseClicked()
                    ReviewUiAction.ToolbarMoreMenuDeleteAll -> scanSession.reviewShowDeleteAllDialog()
                    ReviewUiAction.ToolbarMoreMenuReorder -> scanSession.reviewNavigateReorder()
                    ReviewUiAction.GoBack -> goBack()
                    is ReviewUiAction.CurrentPageChanged -> currentPageIndex.value = it.index
                    is ReviewUiAction.PagerSwipeTo, is ReviewUiAction.GestureState -> Unit
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Entry point for the view; click actions are emitted from a new coroutine, so the caller
     * never suspends.
     */
    fun onUiAction(action: ReviewUiAction) {
        when (action) {
            // The pager's swipes and touches are no clicks: the clicks' throttle would drop them, or a
            // click that follows them (a swipe's page, a double tap's zoom).
            is ReviewUiAction.PagerSwipeTo -> currentPageIndex.value = action.index
            is ReviewUiAction.GestureState -> Unit
            else -> viewModelScope.launch { uiActions.emit(action) }
        }
    }

    private suspend fun goBack() {
        // Back first leaves zoom, without any navigation.
        if (zoomedPage.value != null) {
            zoomedPage.value = null
        } else {
            // When a single-page limit is already reached, back retakes the current page instead
            // of leaving; for example, pagesLimit 1 with 1 page calls reviewRetakePage.
            if (pagesLimit == 1 && scanSession.document.pages.size >= pagesLimit) {
                scanSession.reviewRetakePage(currentPage.uuid)
            } else {
                scanSession.goBack()
            }
        }
    }

    /**
     * Read on each access, so it follows the latest page list and index.
     */
    private val currentPage
        get() = pages.value[currentPageIndex.value]

    private fun onGoLeftPage() {
        // Clamped at the first page, so index 0 stays 0.
        currentPageIndex.value = (currentPageIndex.value - 1).coerceAtLeast(0)
    }

    private fun onGoRightPage() {
        // Clamped at the last page, so with 3 pages index 2 stays 2.
        currentPageIndex.value = (currentPageIndex.value + 1).coerceAtMost(pages.value.lastIndex)
    }

    private fun onPageZoomClicked() {
        zoomedPage.value = currentPage
    }

    private fun onZoomCloseClicked() {
        zoomedPage.value = null
    }

    private suspend fun onAddClicked() {
        scanSession.reviewAddPage(currentPage.uuid)
    }

    private suspend fun onRetakeClicked() {
        scanSession.reviewRetakePage(currentPage.uuid)
    }

    private suspend fun onCroppingClicked() {
        scanSession.reviewNavigatePageCrop(currentPage.uuid)
    }

    private suspend fun onRotateClicked() {
        // Progress stays shown through the page write, the view's animation and the preview
        // update.
        scanSession.showProgress(ProgressType.ReviewRotate)
        withContext(backgroundDispatcher) {
            // Sets CLOCKWISE_90 on the page at the current index, on the background dispatcher.
            scanSession.document.pages[currentPageIndex.value].rotation = ImageRotation.CLOCKWISE_90
        }
        // Wait until the view has played the rotation animation
        CompletableDeferred<Boolean>().also {
            rotatePageOnView.emit(it)
            it.await()
        }
        // The preview is refreshed only after the view reports that the animation is done.
        scanSession.updateCurrentPreview()
        scanSession.hideProgress()
    }

    private suspend fun onDeleteClicked() {
        scanSession.reviewShowDeletePageDialog(currentPage.uuid)
    }

    private suspend fun onSubmitClicked() {
        scanSession.reviewSubmitDocument()
    }

    private fun getInitialPageIndex(): Int {
        return if (pageId != null) {
            // An unknown uuid gives -1, which maps to the first page.
            pages.value.indexOfFirst { it.uuid == pageId }.takeIf { it != -1 } ?: 0
        } else if (config.showLastPageWhenAdding && pages.value.size > 1) {
            pages.value.lastIndex
        } else {
            0
        }
    }
}
