package io.gallero.sdk.ui_v2.document.screen.review

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import io.gallero.sdk.ui_v2.common.utils.localNavControllerProvider
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar
import io.gallero.sdk.ui_v2.document.screen.ProgressType

private const val reviewImageReloadCrossfadeDurationMs = 200
private const val sideButtonWidthValue = 44
private val sideButtonWidth = 44.dp
private val sideButtonHalfWidth = sideButtonWidth / 2
private val pagerContentVerticalPadding = 16.dp

@Composable
fun ReviewScreenView(
    modifier: Modifier = Modifier,
    viewModelProvider: () -> ReviewViewModel,
    navControllerProvider: () -> NavController,
    paddingValues: PaddingValues = PaddingValues(),
) {
    // Each provider is called only once and the result is kept across recompositions.
    val viewModel = remember { viewModelProvider() }
    val navController = remember { navControllerProvider() }

    // Height in pixels, written by onSizeChanged on the more button. It stays 0 while the button
    // is hidden or not yet measured.
    val moreButtonSize = remember { mutableIntStateOf(0) }
    val toolbarMenuShown = remember { mutableStateOf(false) }

    val toolbarTitleFormat = viewModel.config.topBarTitle.textValue()
    val pagesCount = viewModel.pagesCount.collectAsState()
    // Remembered without keys, so the slot is built once. The title lambda reads pagesCount state
    // and still updates, but toolbarTitleFormat stays as it was at first composition.
    val localTopBarSlot = remember {
        GalleroLocalTopBar(
            title = { viewModel.toolbarTitle(toolbarTitleFormat, pagesCount) },
            doneButton = { viewModel.config.topBarBackButton },
            { _, _ -> },
            backgroundColor = viewModel.topBarBackground
        ) {
            // Collected inside the slot content, so the button fades in and out as the flow
            // changes.
            val moreButtonVisible = viewModel.moreButtonVisible.collectAsState()
            AnimatedVisibility(
                visible = viewModel.config.topBarMoreButton.visible && moreButtonVisible.value,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                TopButtonComposable(
                    modifier = Modifier.onSizeChanged { size ->
                        moreButtonSize.intValue = size.height
                    },
                    model = viewModel.config.topBarMoreButton,
                    onClick = {
                        toolbarMenuShown.value = true
                    }
                )
            }
        }
    }

    // System back sends the same GoBack action as the top bar's back button, so both paths behave
    // the same.
    BackHandler(
        onBack = remember(viewModel) { { viewModel.onUiAction(ReviewUiAction.GoBack) } }
    )

    CompositionLocalProvider(
        localNavControllerProvider provides navController
    ) {
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = modifier
                    .background(viewModel.config.backgroundColor.colorOrPalette())
                    .clipToBounds(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                // The top bar is disabled whenever any progress type is showing. It is enabled
                // only when progressShowing is null.
                TopBar(
                    localTopBarSlot = localTopBarSlot,
                    enabled = viewModel.progressShowing.collectAsState().value == null,
                    onBack = remember(viewModel) { { viewModel.onUiAction(ReviewUiAction.GoBack) } }
                )

                // weight(1f) gives this view all the height left below the top bar.
                ReviewScreenView(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(paddingValues),
                    config = viewModel.config,
                    pagesLimit = viewModel.pagesLimit,
                    pagesCount = pagesCount.value,
                    bottomBarBackground = viewModel.bottomBarBackground,
                    pages = viewModel.pages.collectAsState().value,
                    currentPageIndex = viewModel.currentPageIndex.collectAsState().value,
                    pagerVisible = viewModel.pagerVisible.collectAsState().value,
                    onUiAction = remember(viewModel) { viewModel::onUiAction },
                    progressType = viewModel.progressShowing.collectAsState().value,
                    rotatePageOnView = viewModel.rotatePageOnView
                )
            }

            // Placed after the Column in the same Box, so the zoom overlay draws on top of the top
            // bar and pages.
            val zoomedPage = viewModel.zoomedPage.collectAsState()
            zoomedPage.value?.let {
                ReviewZoomedPageView(
                    Modifier, viewModel.config.zoomOverlay,
                    ZoomablePage(it.uuid, it.documentFileUri),
                    18F,
                    onZoomCloseClick = remember(viewModel) { { viewModel.onUiAction(ReviewUiAction.ZoomCloseClick) } }
                )
            }
        }
    }

    // more menu
    Box(
        modifier = Modifier
            .fillMaxSize()
            .wrapContentSize(Alignment.TopEnd),
    ) {
        // Shifts the menu up by the more button's measured height (for example, a 132 px button
        // gives a y offset of -132). Until the button is measured the height is 0, so there is no
        // shift.
        ReviewDropDownMenu(
            popupModel = viewModel.config.morePopup,
            offset = Offset(0F, (moreButtonSize.intValue * -1).toFloat()),
            menuShown = toolbarMenuShown,
            onUiAction = remember(viewModel) { viewModel::onUiAction }
        )
    }
}
