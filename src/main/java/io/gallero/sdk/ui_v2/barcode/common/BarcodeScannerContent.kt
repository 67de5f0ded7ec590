/*
 * Works out the bottom spacing of the barcode scanner screen and composes its dialogs, user hint
 * and AR overlays. The Dp helpers read the bottom safe-area inset from getSaveAreaPadding and
 * combine it with the use case, its sheet mode and whether the content is wider than tall.
 * SingleUseCaseDialogs follows the single-scan view model's step flow and shows each step in an
 * animated modal dialog. OverlayContent picks an AR view by view model type. Both AR views pass
 * GalleroBarcodesArOverlay a barcode flow, a per-barcode view lambda and a polygon style lambda,
 * and those lambdas ask the view model for each barcode's current state.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.min

import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogError
import io.gallero.sdk.ui_v2.barcode.components.bottomSheetToggleButtonLayoutHeight
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.ArOverlayCounterBadge
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.ArTrackingBarcodeView
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.ArTrackingBarcodeViewPlaceholder
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.FindAndPickArOverlayCounterBadge
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.FindAndPickArOverlayStateBadge
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.GalleroBarcodesArOverlay
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemInfoPosition
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeUseCase
import io.gallero.sdk.ui_v2.barcode.configuration.CollapsedVisibleHeight
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleBarcodesScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.components.GalleroAlert
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.GalleroModalDialog
import io.gallero.sdk.ui_v2.common.components.FabAdditionalSpacing
import io.gallero.sdk.ui_v2.common.components.FabSpacing
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Clamps the hint size between bottomGuidanceMinSize and bottomGuidanceMaxSize, scaled by the
 * height-to-width ratio. For 800dp by 400dp the ratio is 2, so the scaled value is capped and the
 * result is the maximum. For 400dp by 800dp it is half the maximum, raised to the minimum if it
 * falls below it.
 */
@Composable
internal fun BoxWithConstraintsScope.calculateBottomHintMinSize(): Dp = max(
    Constants.Ui.bottomGuidanceMinSize,
    min(
        Constants.Ui.bottomGuidanceMaxSize,
        Constants.Ui.bottomGuidanceMaxSize * (maxHeight / maxWidth),
    ),
)

/**
 * Adds the bottom safe-area inset to a spacing chosen by use case. Single scan uses
 * actionBarSheetPadding when wider than tall and FabAdditionalSpacing otherwise, so a square area
 * counts as portrait here. Multiple scan and find and pick both use FabSpacing.
 */
@Composable
internal fun getActionBarBottomPadding(contentWidth: Dp, contentHeight: Dp, useCase: BarcodeUseCase): Dp {
    val navBarHeight = getSaveAreaPadding().calculateBottomPadding()
    return when (useCase) {
        is SingleScanningMode -> {
            val isHorizontal = contentWidth > contentHeight
            navBarHeight + when (isHorizontal) {
                true -> Constants.Ui.actionBarSheetPadding
                false -> FabAdditionalSpacing
            }

        }

        is MultipleScanningMode -> navBarHeight + FabSpacing

        is FindAndPickScanningMode -> navBarHeight + FabSpacing
    }
}

@Composable
internal fun calculateFinderBottomSafeArea(
    contentWidth: Dp,
    contentHeight: Dp,
    useCase: BarcodeUseCase,
    finderEnabled: Boolean,
): Dp {
    val navBarHeight = getSaveAreaPadding().calculateBottomPadding()
    // Space for the action bar plus the FAB spacing: the base that most branches below build on.
    val minSafeAreaSize = Constants.Ui.actionBarHeight + FabSpacing
    val isHorizontal = contentWidth > contentHeight
    // Branch order matters: a disabled finder wins over every use case, and that result leaves out
    // the navigation bar inset.
    return when {
        !finderEnabled -> minSafeAreaSize + Constants.Ui.hintContentSize + 16.dp
        // In button sheet mode the toggle button's layout height is reserved on top of the action
        // bar and FAB spacing. In collapsed-sheet mode only the base space is kept.
        useCase is MultipleScanningMode -> navBarHeight + when (useCase.sheet.mode) {
            SheetMode.BUTTON -> bottomSheetToggleButtonLayoutHeight + Constants.Ui.actionBarHeight + FabSpacing
            SheetMode.COLLAPSED_SHEET -> minSafeAreaSize
        }

        useCase is FindAndPickScanningMode -> navBarHeight + when (useCase.sheet.mode) {
            SheetMode.BUTTON -> bottomSheetToggleButtonLayoutHeight + Constants.Ui.actionBarHeight + FabSpacing
            SheetMode.COLLAPSED_SHEET -> minSafeAreaSize
        }

        useCase is SingleScanningMode -> {
            val bottomPadding = when (isHorizontal) {
                true -> 0.dp
                // The portrait margin is a tenth of the content height, capped at 100dp. For 800dp
                // it is 80dp. For 1200dp the 120dp is capped to 100dp.
                false -> min(100.dp, contentHeight * 0.1f)
            }
            // Wider-than-tall content reserves only the action bar height; portrait content
            // reserves the full base space plus the margin.
            navBarHeight + when (isHorizontal) {
                true -> Constants.Ui.actionBarHeight + bottomPadding
                false -> minSafeAreaSize + bottomPadding
            }
        }

        else -> navBarHeight + minSafeAreaSize
    }
}

@Composable
internal fun calculateSheetPickHeight(
    contentWidth: Dp,
    contentHeight: Dp,
    configuration: BarcodeScannerScreenConfiguration,
): Dp {
    // The inset is added only in collapsed-sheet mode. Single scan and button mode reserve no
    // sheet height.
    val navBarHeight = getSaveAreaPadding().calculateBottomPadding()
    return when (val useCase = configuration.useCase) {
        is SingleScanningMode -> 0.dp

        is MultipleScanningMode -> when (useCase.sheet.mode) {
            SheetMode.BUTTON -> 0.dp
            SheetMode.COLLAPSED_SHEET -> navBarHeight + when (useCase.sheet.collapsedVisibleHeight) {
                // SMALL takes 10% of the height capped at 100dp, and LARGE takes 30% capped at
                // 300dp. For an 800dp height that gives 80dp or 240dp, and for 2000dp it gives
                // 100dp or 300dp.
                CollapsedVisibleHeight.SMALL -> min(100.dp, contentHeight * 0.1f)
                CollapsedVisibleHeight.LARGE -> min(300.dp, contentHeight * 0.3f)
            }

        }

        is FindAndPickScanningMode -> when (useCase.sheet.mode) {
            SheetMode.BUTTON -> 0.dp
            SheetMode.COLLAPSED_SHEET -> navBarHeight + when (useCase.sheet.collapsedVisibleHeight) {
                CollapsedVisibleHeight.SMALL -> min(100.dp, contentHeight * 0.1f)
                CollapsedVisibleHeight.LARGE -> min(300.dp, contentHeight * 0.3f)
            }

        }
    }
}

/**
 * Bottom padding for the FAB area. Unlike the action bar padding, the single-scan branch here
 * treats a square area as horizontal (>=) and adds no safe-area inset.
 */
@Composable
internal fun calculateFabScreenBottomPadding(
    contentWidth: Dp,
    contentHeight: Dp,
    useCase: BarcodeUseCase,
): Dp {
    val navBarHeight = getSaveAreaPadding().calculateBottomPadding()
    return when (useCase) {
        is SingleScanningMode -> {
            val isHorizontal = contentWidth >= contentHeight
            when (isHorizontal) {
                true -> 0.dp
                // A tenth of the height capped at 100dp, less the action bar height, floored at
                // zero. The result stays 0dp until that tenth exceeds the action bar height.
                false -> max(
                    0.dp,
                    min(100.dp, contentHeight * 0.1f) - Constants.Ui.actionBarHeight,
                )
            }
        }

        is MultipleScanningMode -> when (useCase.sheet.mode) {
            // Button mode reserves the toggle button height without the inset; collapsed-sheet
            // mode reserves the inset plus actionBarSheetPadding.
            SheetMode.BUTTON -> bottomSheetToggleButtonLayoutHeight
            SheetMode.COLLAPSED_SHEET -> navBarHeight + Constants.Ui.actionBarSheetPadding
        }

        is FindAndPickScanningMode -> when (useCase.sheet.mode) {
            SheetMode.BUTTON -> bottomSheetToggleButtonLayoutHeight
            SheetMode.COLLAPSED_SHEET -> navBarHeight + Constants.Ui.actionBarSheetPadding
        }
    }
}

@Suppress("LongMethod", "CyclomaticComplexMethod")
@Composable
internal fun SingleUseCaseDialogs(viewModel: SingleScanningUseCaseViewModel, configuration: BarcodeScannerScreenConfiguration) {
    // Each new step emitted by the view model recomposes the dialog, and that drives the colour
    // choice and the animated content below.
    val uiStep by viewModel.uiSteps.collectAsState()
    // Hard cast: calling this with any other use case throws ClassCastException.
    val singleUseCase = configuration.useCase as SingleScanningMode
    // The loading and mapping-failure steps take their colours from the barcode info mapping
    // settings; every other step uses the single-scan use case's own colours.
    val overlayColor = when (uiStep) {
        is SingleScanningStep.LoadingData, is SingleScanningStep.MappingFailure ->
            singleUseCase.barcodeInfoMapping.modalOverlayColor

        is SingleScanningStep.PresentingResult ->
            singleUseCase.modalOverlayColor

        else -> singleUseCase.modalOverlayColor
    }

    val sheetBackgroundColor = if (uiStep is SingleScanningStep.LoadingData || uiStep is SingleScanningStep.MappingFailure) {
        singleUseCase.barcodeInfoMapping.sheetColor
    } else {
        singleUseCase.sheetColor
    }
    // Visibility follows showConfirmationDialog, and the empty onOutsideClick means a tap outside
    // does not dismiss it.
    GalleroModalDialog(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 56.dp),
        showDialog = viewModel.showConfirmationDialog.collectAsState().value,
        modalOverlayColor = overlayColor.colorOrPalette(),
        dialogColor = sheetBackgroundColor.colorOrPalette(),
        onOutsideClick = {},
    ) {
        // Keyed only on the view model, so the content object is built once per view model and
        // keeps the use case and configuration it captured at first composition.
        val content = remember(viewModel) { SingleUseCaseDialogsContent(singleUseCase, configuration, viewModel) }
        // Animates between steps; the content object is called with the AnimatedContent scope and
        // the step being shown.
        AnimatedContent(uiStep) { state -> content(this, state) }
    }
}

@Composable
internal fun Hint(
    modifier: Modifier,
    configuration: BarcodeScannerScreenConfiguration,
) {
    // Outer box spans the width with fixed insets and centres the hint at its top; the hint itself
    // only wraps its content.
    Box(
        modifier = modifier
            .padding(top = 16.dp)
            .padding(horizontal = 24.dp)
            .fillMaxWidth()
            .wrapContentHeight(),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Visibility, background and title all come from the configuration's userGuidance block.
        GalleroCameraHint(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .wrapContentSize(),
            configuration.userGuidance.visible,
            configuration.userGuidance.background,
            configuration.userGuidance.title,
        )
    }
}

/** The user guidance, placed just below the finder in the space kept for it. */
@Composable
internal fun FinderContent(
    configuration: BarcodeScannerScreenConfiguration,
    bottomHintSize: MutableState<Dp>,
) {
    // The hint is pinned to the bottom of a full-size box and then shifted down by bottomHintSize.
    // The offset moves only drawing, not layout, and reading the MutableState here recomposes when
    // it changes.
    Box(modifier = Modifier.fillMaxSize()) {
        Hint(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .offset(y = bottomHintSize.value),
            configuration = configuration,
        )
    }
}

/** The AR overlay over the camera, when the use case shows one: find and pick has its own. */
@Composable
internal fun OverlayContent(
    isFreezeOnDetectionsEnabled: Boolean,
    cameraViewModel: BaseBarcodeViewModel,
    scanningResultFlow: MutableSharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>>,
    configuration: BarcodeScannerScreenConfiguration,
    density: Density,
) {
    // Without freeze-on-detections no AR overlay is composed at all.
    if (!isFreezeOnDetectionsEnabled) return
    // Dispatch follows the view model type, not the use case. DefaultArView throws on a
    // find-and-pick configuration, so the view model and use case must match.
    when (cameraViewModel) {
        is FindAndPickUseCaseViewModel -> FindAndPickArView(scanningResultFlow, cameraViewModel, configuration, density)
        else -> DefaultArView(scanningResultFlow, cameraViewModel, configuration, density)
    }
}

@Composable
internal fun DefaultArView(
    barcodesFlow: MutableSharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>>,
    viewModel: BaseBarcodeViewModel,
    configuration: BarcodeScannerScreenConfiguration,
    density: Density,
) {
    // Remembered without keys: later changes to the configuration's use case are not picked up by
    // this composable instance.
    val useCase = remember { configuration.useCase }
    // Find and pick has no overlay settings for this view and fails fast with
    // IllegalStateException.
    val arOverlay = remember {
        when (useCase) {
            is MultipleScanningMode -> useCase.arOverlay
            is SingleScanningMode -> useCase.arOverlay
            is FindAndPickScanningMode -> throw IllegalStateException("FindAndPickScanningMode is not supported for this AR view")
        }
    }
    // Deselected colours style normal polygons and selected colours style highlighted ones; both
    // are resolved here so they can key the style lambda below.
    val strokeColor = arOverlay.polygon.deselected.strokeColor.colorOrPalette()
    val strokeHighlightedColor = arOverlay.polygon.selected.strokeColor.colorOrPalette()
    val fillColor = arOverlay.polygon.deselected.fillColor.colorOrPalette()
    val fillHighlightedColor = arOverlay.polygon.selected.fillColor.colorOrPalette()
    val overlayPosition = arOverlay.barcodeItemInfoPosition
    GalleroBarcodesArOverlay(
        barcodesFlow = barcodesFlow,
        shouldHighlight = { barcodeItem -> viewModel.shouldHighlight(barcodeItem) },
        getData = { barcodeItem -> viewModel.getFormattedData(barcodeItem) },
        view = { path, barcodeItem, barcodeState, isHighlighted ->
            val counterIsVisible =
                barcodeState.count > 0 && useCase is MultipleScanningMode && useCase.mode == MultipleBarcodesScanningMode.COUNTING && arOverlay.counterBadge.visible

            val mergedConfig = arOverlay.counterBadge

            if (counterIsVisible) {
                // Drawn only when the barcode has a positive count, the use case is multiple scan
                // in COUNTING mode and the badge is enabled. The remembered click lambda keeps the
                // same instance across recompositions for one view model.
                ArOverlayCounterBadge(
                    badge = mergedConfig,
                    path = path,
                    overlayPosition = overlayPosition,
                    onBarcodeItemClicked = remember(viewModel) { { viewModel.onArBarcodeItemClick(it) } },
                    barcodeItem = barcodeItem,
                    data = barcodeState,
                    counterBadge = mergedConfig,
                )
            }

            if (overlayPosition != BarcodeItemInfoPosition.DISABLED) {

                // Custom layout: the label is measured with the incoming constraints, keeps its
                // own size and is placed relative to the bounds of the barcode's polygon path.
                val modifier = Modifier
                    .layout { measurable, constraints ->
                        val placeable = measurable.measure(constraints)
                        val bounds = path.getBounds()

                        // Centres the label horizontally on the polygon. A centre x of 300px and
                        // width of 120px give 240px.
                        val newX = bounds.center.x - placeable.width / 2

                        val newY = when (overlayPosition) {
                            // Places the label 10dp above the polygon's top edge. With centre y
                            // 500px, height 200px, label height 60px and 10dp = 20px, the top is
                            // 500 - 100 - 60 - 20 = 320px.
                            BarcodeItemInfoPosition.ABOVE -> bounds.center.y - bounds.height / 2 - placeable.height - 10.dp.toPx()
                            // Stacked labels sit 8dp below the centre when the counter badge
                            // shows, and are vertically centred on the polygon otherwise.
                            BarcodeItemInfoPosition.STACKED -> {
                                when (counterIsVisible) {
                                    true -> bounds.center.y + 8.dp.toPx()
                                    false -> bounds.center.y - placeable.height / 2
                                }
                            }

                            // DISABLED is listed only so the when stays exhaustive; the
                            // surrounding check already skips that case.
                            BarcodeItemInfoPosition.BELOW, BarcodeItemInfoPosition.DISABLED -> bounds.center.y + bounds.height / 2 + 10.dp.toPx()
                        }

                        // Coordinates are truncated to whole pixels, and placeRelative mirrors the
                        // x position under a right-to-left layout direction.
                        layout(placeable.width, placeable.height) {
                            placeable.placeRelative(newX.toInt(), newY.toInt())
                        }
                    }

                // The whole label is a tap target that reports the same barcode as the overlay's
                // own onClick.
                Box(modifier = modifier.clickable { viewModel.onArBarcodeItemClick(barcodeItem) }) {
                    when {
                        // The full item view needs data that is neither loading nor failed; both
                        // of those states show the placeholder with the same highlight flag.
                        !barcodeState.isLoading && !barcodeState.isError -> {
                            ArTrackingBarcodeView(
                                config = arOverlay.barcodeItemConfiguration,
                                barcodeFormattedData = barcodeState,
                                isSelected = isHighlighted,
                            )
                        }

                        else -> {
                            ArTrackingBarcodeViewPlaceholder(
                                config = arOverlay.barcodeItemConfiguration,
                                isSelected = isHighlighted,
                            )
                        }
                    }
                }
            }
        },
        getPolygonStyle = remember(strokeColor, strokeHighlightedColor, fillColor, fillHighlightedColor, density) {
            { default, barcodeItem ->
                val mergedConfig = arOverlay.polygon

                // Fixed to false, so this view never shows the animated frame, whatever the
                // highlight passed in for the barcode.
                val isHighlighted = false

                // The style is copied from the overlay's default with the first three leading
                // parameters set positionally: the polygon's visible flag and two true values.
                default.copy(
                    mergedConfig.visible,
                    true,
                    true,
                    cornerHighlightedRadius = with(density) {
                        // Dp values from the settings become pixels through the density passed in.
                        // Density is a key of the remember, so a density change rebuilds this
                        // lambda.
                        mergedConfig.selected.cornerRadius.dp.toPx()
                    },
                    strokeHighlightedWidth = with(density) {
                        mergedConfig.selected.strokeWidth.dp.toPx()
                    },
                    cornerRadius = with(density) {
                        mergedConfig.deselected.cornerRadius.dp.toPx()
                    },
                    strokeWidth = with(density) {
                        mergedConfig.deselected.strokeWidth.dp.toPx()
                    },
                    strokeColor = strokeColor,
                    strokeHighlightedColor = strokeHighlightedColor,
                    fillColor = fillColor,
                    fillHighlightedColor = fillHighlightedColor,
                    showAnimatedFrame = isHighlighted,
                )
            }
        },
        onClick = viewModel::onArBarcodeItemClick,
    )
}

@Composable
internal fun FindAndPickArView(
    barcodesFlow: MutableSharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>>,
    viewModel: FindAndPickUseCaseViewModel,
    configuration: BarcodeScannerScreenConfiguration,
    density: Density,
) {
    // Safe cast plus throw: any use case other than find and pick fails with IllegalStateException
    // on first composition. The result is then remembered for this instance.
    val useCase = remember { configuration.useCase as? FindAndPickScanningMode ?: throw IllegalStateException("FindAndPickScanningMode is not supported for this AR view") }
    val arOverlay = remember { useCase.arOverlay }
    // Colours for the three find-and-pick states are resolved once per composition and used as
    // keys for the polygon style lambda.
    val strokeRejectedColor = arOverlay.polygon.rejected.strokeColor.colorOrPalette()
    val strokePartiallyScannedColor = arOverlay.polygon.partiallyScanned.strokeColor.colorOrPalette()
    val strokeCompletedColor = arOverlay.polygon.completed.strokeColor.colorOrPalette()

    val fillRejectedColor = arOverlay.polygon.rejected.fillColor.colorOrPalette()
    val fillPartiallyScannedColor = arOverlay.polygon.partiallyScanned.fillColor.colorOrPalette()
    val fillCompletedColor = arOverlay.polygon.completed.fillColor.colorOrPalette()

    // Corner radii and stroke widths are turned into pixels with the given density, so they follow
    // density changes through the remember keys.
    val cornerRadiusRejected = with(density) { arOverlay.polygon.rejected.cornerRadius.dp.toPx() }
    val cornerRadiusPartiallyScanned = with(density) { arOverlay.polygon.partiallyScanned.cornerRadius.dp.toPx() }
    val cornerRadiusCompleted = with(density) {
        arOverlay.polygon.completed.cornerRadius.dp.toPx()
    }

    val strokeWidthRejected = with(density) {
        arOverlay.polygon.rejected.strokeWidth.dp.toPx()
    }
    val strokeWidthPartiallyScanned = with(density) {
        arOverlay.polygon.partiallyScanned.strokeWidth.dp.toPx()
    }
    val strokeWidthCompleted = with(density) {
        arOverlay.polygon.completed.strokeWidth.dp.toPx()
    }

    // Constant false, so the animated frame is never shown in find and pick.
    val highlight = false
    GalleroBarcodesArOverlay(
        barcodesFlow = barcodesFlow,
        shouldHighlight = { barcodeItem -> viewModel.shouldHighlight(barcodeItem) },
        getData = { barcodeItem -> viewModel.getFormattedData(barcodeItem) },
        view = { path, barcodeItem, barcodeState, isHighlighted ->
            val config = arOverlay.badge
            when {
                // Order decides the badge: loading first, then a zero count as rejected, then
                // completed, and otherwise a counter. With expectedCount 3, a count of 0 is
                // rejected, 2 shows the counter, and 3 or 5 are completed. A zero count with
                // expectedCount 0 still counts as rejected.
                barcodeState.isLoading -> {
                    // A loading barcode reuses the partially scanned badge style, with the touch
                    // icon instead of a count.
                    val loadingImage = painterResource(R.drawable.ic_touch_app)
                    FindAndPickArOverlayStateBadge(
                        badge = config.partiallyScanned,
                        path = path,
                        icon = loadingImage,
                        onClicked = { viewModel.onArBarcodeItemClick(barcodeItem) },
                    )
                }

                barcodeState.count == 0 -> {
                    val errorImage = painterResource(R.drawable.baseline_close_24)
                    FindAndPickArOverlayStateBadge(
                        badge = config.rejected,
                        path = path,
                        icon = errorImage,
                        onClicked = { viewModel.onArBarcodeItemClick(barcodeItem) },
                    )
                }

                // Using >= means scanning more than the expected amount still shows the completed
                // badge.
                barcodeState.count >= barcodeState.expectedCount -> {
                    val successImage = painterResource(R.drawable.baseline_check_24)
                    FindAndPickArOverlayStateBadge(
                        badge = config.completed,
                        path = path,
                        icon = successImage,
                        onClicked = { viewModel.onArBarcodeItemClick(barcodeItem) },
                    )
                }

                else -> FindAndPickArOverlayCounterBadge(
                    badge = config.partiallyScanned,
                    path = path,
                    count = barcodeState.count,
                    expectedCount = barcodeState.expectedCount,
                    onClicked = { viewModel.onArBarcodeItemClick(barcodeItem) },
                )
            }

        },
        getPolygonStyle = remember(
            viewModel, cornerRadiusPartiallyScanned, cornerRadiusRejected, cornerRadiusCompleted,
            strokeWidthPartiallyScanned, strokeWidthRejected, strokeWidthCompleted,
            strokePartiallyScannedColor, strokeRejectedColor, strokeCompletedColor,
            fillPartiallyScannedColor, fillRejectedColor, fillCompletedColor,
        ) {
            { defaultStyle, barcodeItem ->
                val barcodeState = viewModel.getFormattedData(barcodeItem)
                // The lambda is remembered, but it reads the barcode's current data on every call,
                // so the style follows live counts. With count 1 and expected 3, highlighted
                // styling uses partially scanned values; at 3 it switches to completed.
                // Non-highlighted styling uses partially scanned values while loading and rejected
                // values otherwise.
                val isAmountPartiallyScanned = barcodeState.count < barcodeState.expectedCount
                // The first three positional arguments fill the copy's leading parameters: the
                // polygon's visible flag and two true values.
                defaultStyle.copy(
                    arOverlay.polygon.visible,
                    true,
                    true,
                    cornerHighlightedRadius = if (isAmountPartiallyScanned) cornerRadiusPartiallyScanned else cornerRadiusCompleted,
                    strokeHighlightedWidth = if (isAmountPartiallyScanned) strokeWidthPartiallyScanned else strokeWidthCompleted,
                    cornerRadius = if (barcodeState.isLoading) cornerRadiusPartiallyScanned else cornerRadiusRejected,
                    strokeWidth = if (barcodeState.isLoading) strokeWidthPartiallyScanned else strokeWidthRejected,
                    strokeColor = if (barcodeState.isLoading) strokePartiallyScannedColor else strokeRejectedColor,
                    strokeHighlightedColor = if (isAmountPartiallyScanned) strokePartiallyScannedColor else strokeCompletedColor,
                    fillColor = if (barcodeState.isLoading) fillPartiallyScannedColor else fillRejectedColor,
                    fillHighlightedColor = if (isAmountPartiallyScanned) fillPartiallyScannedColor else fillCompletedColor,
                    showAnimatedFrame = highlight,
                )
            }
        },
        onClick = viewModel::onArBarcodeItemClick,
    )
}


/**
 * Preview of the alert built from a default find-and-pick use case's partially scanned dialog
 * settings, on a white background with no-op buttons.
 */
@Composable
@Preview
private fun BarcodeInfoDialogPreviewOneButton() {
    Box(modifier = Modifier.background(Color.White)) {
        val useCase = FindAndPickScanningMode()
        GalleroAlert(
            config = useCase.partialScannedAlertDialog,
            okClick = {},
            cancelClick = {},
        )
    }
}

/**
 * Same preview setup, rendering the default use case's confirmation dialog settings instead.
 */
@Composable
@Preview
private fun BarcodeInfoDialogPreviewNoButtons() {
    Box(modifier = Modifier.background(Color.White)) {
        val useCase = FindAndPickScanningMode()
        GalleroAlert(
            config = useCase.confirmationAlertDialog,
            okClick = {},
            cancelClick = {},
        )
    }
}
