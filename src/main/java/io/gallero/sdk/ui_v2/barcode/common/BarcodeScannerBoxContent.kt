/*
 * Lays out the barcode scanner's camera area inside a constraints box. It shows a camera preview
 * whose finder and AR overlay are sized from the screen padding, the safe area and the hint
 * height, plus an optional button that toggles the results sheet. The hint height is written into
 * shared MutableState on each composition, before the finder reads it. When the camera opens
 * outside preview mode, the view model's frame handler is attached to the camera, and when the
 * overlay is enabled the AR result handler is attached to that frame handler first.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.components.BottomSheetToggleButton
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeUseCase
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import io.gallero.sdk.ui_v2.common.components.NavBarSpacer
import io.gallero.sdk.ui_v2.common.components.toFinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The preview does not attach frame handlers when previewMode is true. The scanningResultFlow,
 * density and isArOverlayEnabled values feed the overlay, and scope runs the sheet toggle off the
 * composition.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
@Suppress("LongParameterList", "ComplexMethod")
internal fun BoxWithConstraintsScope.BarcodeScannerBoxContent(
    bottomHintSize: MutableState<Dp>,
    paddingValues: PaddingValues,
    configuration: BarcodeScannerScreenConfiguration,
    safeArea: Dp,
    cornerRadius: Dp,
    viewModel: BaseBarcodeViewModel,
    backgroundColor: Color,
    previewMode: Boolean,
    barcodesArResultHandler: BarcodeScannerFrameHandler.ResultHandler,
    useCase: BarcodeUseCase,
    scope: CoroutineScope,
    bottomSheetState: BottomSheetState,
    isArOverlayEnabled: Boolean,
    scanningResultFlow: MutableSharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>>,
    density: Density,
) {
    // Updating the bottom hint size
    bottomHintSize.value = calculateBottomHintMinSize()
    // Bottom and end padding shrink the preview itself. Top padding only enters the finder's
    // safe-area insets, so the preview still extends under a top bar. End padding follows the
    // layout direction, so in right-to-left layouts it is the left edge.
    val bottomBarPaddingValue = paddingValues.calculateBottomPadding()
    val topBarPaddingValue = paddingValues.calculateTopPadding()
    val horizontalPaddingValue = paddingValues.calculateEndPadding(LocalLayoutDirection.current)

    // Camera preview with the finder and the AR overlay
    GalleroComposeCamera(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                end = horizontalPaddingValue,
                bottom = bottomBarPaddingValue
            ),
        viewModelProvider = remember(viewModel) { { viewModel as GalleroComposeCameraViewModel } },
        finderConfiguration = configuration.viewFinder.toFinder(
            bottomContentHeight = bottomHintSize.value,
            safeAreaInsets = PaddingValues(
                top = topBarPaddingValue,
                bottom = safeArea + cornerRadius
            ),
            finderContent = {
                FinderContent(
                    configuration = configuration,
                    bottomHintSize = bottomHintSize
                )
            }
        ),
        cameraArOverlay = {
            OverlayContent(
                isFreezeOnDetectionsEnabled = isArOverlayEnabled,
                cameraViewModel = viewModel,
                scanningResultFlow = scanningResultFlow,
                configuration = configuration,
                density = density
            )
        },
        cameraBackgroundColor = backgroundColor,
        onCameraOpened = remember(previewMode, viewModel, barcodesArResultHandler) {
            { camera: IGalleroCameraView ->
                if (!previewMode) {
                    // With no frame handler nothing is attached. isArOverlayEnabled is not a
                    // remember key, so this lambda keeps the value it captured until previewMode,
                    // viewModel or the result handler changes.
                    viewModel.frameHandler?.let { h ->
                        if (isArOverlayEnabled) {
                            // Removing before adding leaves one registration of the AR handler
                            // after each camera open, instead of adding another one on every
                            // reopen.
                            h.removeResultHandler(barcodesArResultHandler)
                            h.addResultHandler(barcodesArResultHandler)
                        }
                        // The same remove-then-add order applies to the camera, so reopening the
                        // camera does not feed frames to the handler twice.
                        camera.removeFrameHandler(h)
                        camera.addFrameHandler(h)
                    }
                }
            }
        }
    )

    // Tapping the sheet button toggles the bottom sheet
    if (useCase is MultipleScanningMode &&
        viewModel is MultipleScanningUseCaseViewModel &&
        useCase.sheet.mode == SheetMode.BUTTON
    ) {
        // The Column stacks the button above a spacer at the bottom centre of the box.
        Column(modifier = Modifier.align(Alignment.BottomCenter), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            BottomSheetToggleButton(
                modifier = Modifier.semantics {
                    // Both sheet buttons use this tag. testTagsAsResourceId exposes it as a
                    // resource id for UI automation.
                    testTag = "SHEET_BUTTON"
                    testTagsAsResourceId = true
                },
                config = useCase.sheet.listButton,
                counter = viewModel.count.collectAsState(),
                onClick = remember(scope, bottomSheetState) {
                    {
                        // The toggle runs in a coroutine on the given scope, so the click returns
                        // at once.
                        scope.launch {
                            toggleBottomSheet(bottomSheetState)
                        }
                    }
                }
            )
            // The spacer lifts the button clear of the navigation bar.
            NavBarSpacer()
        }
    }

    // Tapping the sheet button toggles the bottom sheet in the find and pick mode
    if (useCase is FindAndPickScanningMode &&
        viewModel is FindAndPickUseCaseViewModel &&
        useCase.sheet.mode == SheetMode.BUTTON
    ) {
        // In find-and-pick mode the button is aligned directly in the box, with no Column and no
        // navigation-bar spacer below it.
        BottomSheetToggleButton(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .semantics {
                    // This is the same tag as the multiple-scanning button, and only one of the
                    // two branches can render at a time.
                    testTag = "SHEET_BUTTON"
                    testTagsAsResourceId = true
                },
            config = useCase.sheet.listButton,
            counter = viewModel.count.collectAsState(),
            onClick = remember(scope, bottomSheetState) {
                {
                    // This uses the same toggle path as the multiple-scanning button.
                    scope.launch {
                        toggleBottomSheet(bottomSheetState)
                    }
                }
            }
        )
    }
}
