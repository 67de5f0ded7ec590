/*
 * Renders ReviewScreenView for the Compose tooling preview with a default configuration, an empty
 * page list, a three-page limit and a click handler that ignores every UI action.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import io.gallero.sdk.ui_v2.common.utils.GalleroRed
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import kotlinx.coroutines.flow.MutableSharedFlow

@Composable
@Preview
internal fun ReviewScreenPreview() {
    // pagesCount 0 matches the empty pages list, and nothing here emits to the fresh rotatePage
    // flow.
    ReviewScreenView(
        config = ReviewScreenConfiguration(),
        pagesLimit = 3,
        pagesCount = 0,
        bottomBarBackground = GalleroRed(),
        pages = listOf(),
        pagerVisible = true,
        currentPageIndex = 0,
        onUiAction = {},
        progressType = null,
        rotatePage = MutableSharedFlow()
    )
}
