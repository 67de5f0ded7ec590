package io.gallero.sdk.ui_v2.document.screen.reorder

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.MaterialTheme
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.components.rememberLazyVerticalGridReorderableState
import io.gallero.sdk.ui_v2.document.components.reorderableVerticalGrid
import io.gallero.sdk.ui_v2.document.configuration.ReorderPagesScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

private val minCellWidth = 150.dp
private val maxCellWidth = 250.dp
private val draggedBgColor = Color.White.copy(alpha = 0.5f)

@Composable
internal fun ReorderScreenView(
    modifier: Modifier = Modifier,
    viewModel: ReorderViewModel,
    paddingValues: PaddingValues,
    onBackClicked: () -> Unit = {},
) {
    // The top bar is built once per composition and never rebuilt, so its color is fixed at first
    // composition. The title, cancel button and actions are lambdas that read viewModel.config
    // each time they run. When the confirm button is not visible, the actions slot draws nothing.
    val topBar = remember {
        GalleroLocalTopBar(
            title = { viewModel.config.topBarTitle },
            cancelButton = { viewModel.config.topBarBackButton },
            color = viewModel.topBarBackground,
            actions = {
                if (viewModel.config.topBarConfirmButton.visible) {
                    // The same description text serves two purposes: it is the visible label in
                    // the text branch and the accessibility content description in the button
                    // branch.
                    val accessibilityDescription =
                        viewModel.config.topBarConfirmButton.accessibilityDescription.textValue()
                    // When iconVisible is set, the description is shown as clickable text at full
                    // opacity, overriding the ambient content alpha. Otherwise a clickable button
                    // is shown.
                    if (viewModel.config.topBarConfirmButton.foreground.iconVisible) {
                        CompositionLocalProvider(LocalContentAlpha provides 1f) {
                            Text(
                                accessibilityDescription,
                                modifier = Modifier.clickable(role = Role.Button) {
                                    // Both branches call viewModel.onSave() with no arguments. The
                                    // current page order is not passed here, so saving relies on
                                    // whatever the view model already holds.
                                    viewModel.onSave()
                                },
                            )
                        }
                    } else {
                        // The button gets its semantics from the modifier, so screen readers
                        // announce the configured description as a button rather than whatever the
                        // button renders.
                        GalleroButton(
                            modifier = Modifier
                                .semantics {
                                    contentDescription = accessibilityDescription
                                    role = Role.Button
                                },
                            config = viewModel.config.topBarConfirmButton,
                            textStyle = LocalGalleroTheme.current.typography.h3,
                            onClick = {
                                viewModel.onSave()
                            },
                        )
                    }
                }
            },
        )
    }

    // Stacks the top bar above the page area; the column's background comes from the same
    // configuration as the inner content.
    Column(
        modifier = modifier
            .background(color = viewModel.config.backgroundColor.colorOrPalette()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // onBackClicked goes straight to the top bar as its back action.
        TopBar(config = topBar, goBack = onBackClicked)
        // weight(1f) gives the page area all height left below the top bar. The caller's
        // paddingValues apply only to this area, never to the top bar. pages is read through
        // collectAsState, so each new list from the view model recomposes the grid. Drag results
        // go back through onPagePositionChanged as a from/to index pair.
        ReorderScreenView(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(paddingValues),
            config = viewModel.config,
            pages = viewModel.pages.collectAsState().value,
            onPageOrderChanged = viewModel::onPagePositionChanged,
        )
    }
}

/**
 * Stateless overload that takes plain data instead of the view model, which lets the preview below
 * render it with sample pages and a no-op callback.
 */
@Composable
private fun ReorderScreenView(
    modifier: Modifier = Modifier,
    config: ReorderPagesScreenConfiguration,
    pages: List<ReorderedPage>,
    onPageOrderChanged: (fromIndex: Int, toIndex: Int) -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(color = config.backgroundColor.colorOrPalette()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The guidance bar sits above the grid and takes only the height it needs.
        GuidanceBar(config = config.guidance)
        // weight(1f) lets the grid box fill the rest of the column below the guidance bar.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            // Zero padding here; the outer caller already padded the whole page area.
            DraggablePagesGrid(
                modifier = Modifier.fillMaxSize(),
                onPageOrderChanged = onPageOrderChanged,
                paddings = PaddingValues(0.dp),
                config = config.pageTextStyle,
                pages = pages,
            )
        }
    }
}

@Composable
private fun GuidanceBar(
    modifier: Modifier = Modifier,
    config: UserGuidanceConfiguration,
) {
    // The hint is at least 40dp tall and may grow with its text. Visibility, background and title
    // all come from the guidance configuration, and the square shape keeps it edge to edge.
    GalleroCameraHint(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 40.dp),
        visible = config.visible,
        background = config.background,
        text = config.title,
        shape = RectangleShape,
    )
}

@Composable
private fun DraggablePagesGrid(
    modifier: Modifier = Modifier,
    onPageOrderChanged: (fromIndex: Int, toIndex: Int) -> Unit,
    paddings: PaddingValues,
    config: StyledText,
    pages: List<ReorderedPage>,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The reorderable state owns the grid's scroll state, the currently dragged item and the
        // drag offsets. It reports a finished move through onPageOrderChanged.
        val reorderingState = rememberLazyVerticalGridReorderableState(
            onPageOrderChanged = onPageOrderChanged,
        )

        Box(
            modifier = Modifier
                .padding(paddings)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Adaptive columns fit as many 150dp-minimum cells as the width allows and share out
            // the leftover. For example, 400dp of width gives floor(400 / 150) = 2 columns of
            // 200dp each.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = minCellWidth),
                modifier = Modifier
                    .fillMaxSize()
                    .reorderableVerticalGrid(Unit, reorderingState),
                state = reorderingState.gridState,
                contentPadding = getSaveAreaPadding(false),
            ) {
                // Cells are addressed by position. The cell whose index matches the dragged item
                // keeps its slot but is drawn with the dragged background, marking where the page
                // came from.
                items(pages.size) { index ->
                    PageReorderPreview(
                        config = config,
                        page = pages[index],
                        index = index,
                        isDragged = reorderingState.draggedItem.value?.index == index,
                    )
                }
            }

            // While a drag is active, a second copy of the page is drawn above the grid and
            // follows the finger. When draggedItem is null, nothing extra is drawn.
            val draggedItem = reorderingState.draggedItem.value
            if (draggedItem != null) {
                // The floating copy looks up its page by the dragged item's index in the current
                // list, so that index must be a valid position in pages.
                val draggedPage = pages[draggedItem.index]
                val density = LocalDensity.current

                // Item size is obtained from the LazyGrid, we use it here to render the
                // dragged page preview with the same size
                val width = with(density) { draggedItem.size.width.toDp() }
                val height = with(density) { draggedItem.size.height.toDp() }

                // Offset of the item when the drag started; the drag offset is added on top of it
                val offset = remember { draggedItem.offset }

                PageReorderPreview(
                    modifier = Modifier
                        .zIndex(1.2f)
                        .size(width, height)
                        .offset {
                            // The lambda form of offset reads the drag offsets during placement,
                            // so moving the finger shifts the copy without recomposing it. For
                            // example, a start offset of (300, 500) px with a drag of (-40.6,
                            // 120.9) gives (260, 620), because toInt truncates toward zero.
                            IntOffset(
                                offset.x + reorderingState.viewOffsetX.value.toInt(),
                                offset.y + reorderingState.viewOffsetY.value.toInt(),
                            )
                        },
                    config = config,
                    page = draggedPage,
                    index = draggedItem.index,
                    isDragged = true,
                )
            }
        }
    }
}

@Composable
private fun PageReorderPreview(
    modifier: Modifier = Modifier,
    config: StyledText,
    page: ReorderedPage,
    index: Int,
    isDragged: Boolean,
) {
    // A translucent white background marks both the original cell and the floating copy while
    // dragging; otherwise the cell is transparent.
    val bgColor = if (isDragged) {
        draggedBgColor
    } else {
        Color.Transparent
    }

    Box(
        modifier = modifier
            .semantics(mergeDescendants = true) {
                contentDescription = (index + 1).toString()
            }
            .aspectRatio(0.75f)
            .clip(MaterialTheme.shapes.medium)
            .background(color = bgColor)
            .padding(24.dp)
            .widthIn(minCellWidth, maxCellWidth),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier,
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            val context = LocalContext.current
            // The request wraps the page's URI in GalleroImageUri and registers a fetcher factory
            // for that type, so this request loads the image through that factory. weight(1f) lets
            // the image take all height the caption leaves, and Fit keeps the whole page visible.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(GalleroImageUri(page.imageUrl))
                    .fetcherFactory<GalleroImageUri>(galleroImageFetcherFactory())
                    .build(),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentScale = ContentScale.Fit,
            )
            // The caption exists only when the text style is visible. Its text is a format pattern
            // given the 1-based page number, so "Page %d" at index 0 shows "Page 1".
            if (config.visible) {
                Spacer(modifier = Modifier.height(6.dp))
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = config.textValue().format(index + 1),
                        color = config.color.colorOrPalette(),
                        style = MaterialTheme.typography.body1.withShadow(config.useShadow),
                    )
                }
            }
            // This small bottom gap is added whether or not the caption is shown.
            Spacer(modifier = Modifier.height(3.dp))
        }
    }
}

@Composable
private fun ReorderScreenViewPreview() {
    // Five sample pages with ids "0" to "4" share one image URI, which fills the grid for the
    // design-time preview.
    val samplePages: List<ReorderedPage> = (0..4).map {
        val imgUrl = Uri.parse("https://blog-imprimerie-en-ligne.com/wp-content/uploads/2015/02/format-a4-a5-a6-dl-a3-a2-a1-a0.png")
        ReorderedPage(it.toString(), imgUrl)
    }
    GalleroDocumentPreview {
        ReorderScreenView(
            config = ReorderPagesScreenConfiguration(),
            pages = samplePages,
            onPageOrderChanged = { _, _ -> },
        )
    }
}

@Composable
private fun PageReorderPreviewPreview() {
    // Shows one cell at index 0 with a visible black caption, which renders as "Page 1".
    val samplePage = run {
        val imgUrl = Uri.parse("https://blog-imprimerie-en-ligne.com/wp-content/uploads/2015/02/format-a4-a5-a6-dl-a3-a2-a1-a0.png")
        ReorderedPage("1", imgUrl)
    }
    GalleroDocumentPreview {
        PageReorderPreview(
            config = StyledText(
                visible = true,
                text = "Page %d",
                color = GalleroColor(Color.Black),
            ),
            page = samplePage,
            index = 0,
            isDragged = false,
        )
    }
}
