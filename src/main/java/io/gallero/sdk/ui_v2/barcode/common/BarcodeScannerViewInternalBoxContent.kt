/*
 * Builds the body of the barcode scanner screen from the size of the surrounding
 * BoxWithConstraints. It works out the usable body size, handles back presses, asks for the camera
 * permission, and then shows either the permission view or a scaffold with a top bar, a floating
 * action bar, a bottom sheet, the camera content and the dialogs for the current mode. One bottom
 * sheet state is shared by the back handler, the sheet content, the camera content and the
 * hover-sync effect. Scanner results reach the AR overlay through a shared flow that the frame
 * result handler fills and BarcodeScannerBoxContent receives.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.FabPosition
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.Dp

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.components.BottomSheetValue
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.rememberBottomSheetScaffoldState
import io.gallero.sdk.ui_v2.common.components.rememberBottomSheetState

import kotlinx.coroutines.channels.BufferOverflow
import io.gallero.sdk.camera.FrameHandler
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Holds the fixed inputs of one scanner screen; invoke is the composable that reads them on every
 * recomposition.
 */
internal class BarcodeScannerViewInternalBoxContent(
    val enableBackNavigation: Boolean,
    val viewModel: BaseBarcodeViewModel,
    val onBarcodeScannerClosed: (Result.Failure) -> Unit,
    val configuration: BarcodeScannerScreenConfiguration,
    val previewMode: Boolean,
    val modifier: Modifier
) {
    /**
     * Takes the constraints scope so every size below is measured against the space actually given
     * to the screen.
     */
    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    operator fun invoke(
        boxWithConstraints: BoxWithConstraintsScope
    ) {
        // Remembered without keys, so the mode is read once and kept for as long as this call
        // stays in composition.
        val useCase = remember { configuration.useCase }
        val arOverlayEnabled =
            remember {
                // The when has no else branch and is used as a value, so it must cover every
                // scanning mode type for this to compile.
                when (useCase) {
                    is MultipleScanningMode -> useCase.arOverlay.visible
                    is SingleScanningMode -> useCase.arOverlay.visible
                    is FindAndPickScanningMode -> useCase.arOverlay.visible
                }
            }

        val density = LocalDensity.current

        val coroutineScope = rememberCoroutineScope()

        val bottomSheetState = rememberBottomSheetState(
            initialValue = BottomSheetValue.Collapsed
        )
        // Active only when enableBackNavigation is true. When viewModel.goBack() returns false,
        // the press is consumed and nothing else happens.
        BackHandler(
            enableBackNavigation,
            onBack = {
                if (viewModel.goBack()) {
                    // An open sheet is closed first, so a back press on an expanded sheet only
                    // collapses it and leaves the scanner open.
                    if (bottomSheetState.isExpanded) {
                        // collapse() suspends, so it runs in the composition's coroutine scope
                        // instead of the callback.
                        coroutineScope.launch {
                            bottomSheetState.collapse()
                        }
                    } else {
                        onBarcodeScannerClosed(
                            Result.OperationCanceledError("Canceled by user")
                        )
                    }
                }
            }
        )

        val bottomSheetBackgroundColor =
            configuration.backgroundColor.colorOrPalette()
        // The content only starts below the top bar when the bar is solid and opaque
        var overlayContentWithTopBar =
            configuration.topBar.backgroundColor.isTransparent() || configuration.topBar.mode != TopBarMode.SOLID

        // For example, an 800dp box under a solid, opaque bar leaves 800dp minus
        // Constants.Ui.actionBarHeight for the body. If the bar is transparent or not SOLID, the
        // whole 800dp is used.
        val bodyHeight: Dp =
            if (overlayContentWithTopBar) {
                boxWithConstraints.maxHeight
            } else {
                boxWithConstraints.maxHeight - Constants.Ui.actionBarHeight
            }

        val bodyWidth: Dp = boxWithConstraints.maxWidth

        // Space kept free below the finder. It feeds the top of the action bar's scroll range and
        // is passed to the camera content as its safe area.
        val calculatePadding =
            calculateFinderBottomSafeArea(
                contentWidth = bodyWidth,
                contentHeight = bodyHeight,
                useCase = useCase,
                finderEnabled = configuration.viewFinder.visible
            )

        // Starts at 0dp. Only BarcodeScannerBoxContent gets this state, so any other value has to
        // come from there.
        val bottomHintSize = remember { mutableStateOf(Dp(0f)) }

        // Height of the collapsed sheet. It is also the base of the action bar's upper scroll
        // limit.
        val sheetPickHeight =
            calculateSheetPickHeight(
                contentWidth = bodyWidth,
                contentHeight = bodyHeight,
                configuration = configuration
            )

        // previewMode is a fixed property, so the same branch runs on each recomposition and the
        // remembered state below keeps its place in composition.
        val cameraPermissionEnabled = if (previewMode) {
            true
        } else {

            val permissionState =
                rememberPermissionState(
                    permission = android.Manifest.permission.CAMERA
                )

            // Keyed on the grant flag, so the view model is updated once at start and again every
            // time the grant changes.
            LaunchedEffect(permissionState.status.isGranted) {
                viewModel.permissionEnabled.value = permissionState.status.isGranted
            }

            // Request the permission while it has not been asked for yet, except in the IDE preview
            if (permissionState.status == PermissionStatus.Denied(false) && !LocalInspectionMode.current) {
                // The request is started after composition commits, not from the composable body,
                // once each time this state is entered.
                LaunchedEffect(Unit) {
                    // When the request finishes, permissionState.status changes. That recomposes
                    // this block and restarts the effect that mirrors the grant into the view
                    // model.
                    permissionState.launchPermissionRequest()
                }
            }

            // The value of the whole if expression; a denied permission switches the screen to the
            // permission view.
            permissionState.status.isGranted
        }

        if (cameraPermissionEnabled) {

            // Restarted on every expand and collapse. The previous run, together with the
            // coroutine it launched, is cancelled before the new one starts.
            LaunchedEffect(bottomSheetState.isExpanded) {
                launch {
                    syncCameraHovered(viewModel, bottomSheetState)
                }
            }

            val scaffoldState = rememberBottomSheetScaffoldState(
                bottomSheetState = bottomSheetState
            )

            // Keeps no replay. While a collector is subscribed and two pairs are already waiting,
            // a third emit is dropped instead of suspending, so an emit here does not wait for a
            // slow overlay.
            val scanningResultFlow =
                remember {
                    MutableSharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>>(
                        extraBufferCapacity = 2,
                        onBufferOverflow = BufferOverflow.DROP_LATEST
                    )
                }

            // Forwards scanner results and non-cancellation failures to the AR overlay
            val barcodesArResultHandler = remember {
                // emit is a suspend call, so runBlocking bridges it into this plain callback.
                // Because of DROP_LATEST, the emit returns without waiting for the collector.
                BarcodeScannerFrameHandler.ResultHandler { result, frame ->
                    var handledResult: Result<*> = result
                    if (handledResult is Result.Success) {
                        try {
                            // A result that is not a BarcodeScannerResult fails this cast. It
                            // falls into the Throwable catch, becomes an UnknownError, and so
                            // leads to the empty emit below.
                            val data = handledResult.data as BarcodeScannerResult
                            runBlocking {
                                scanningResultFlow.emit(data to frame)
                            }
                        } catch (failure: Result.Failure) {
                        } catch (e: Throwable) {
                            handledResult = Result.UnknownError(e.message ?: "Unknown error")
                        }
                    }
                    // Cancellations are not passed to the overlay. Other failures, including ones
                    // converted above, reach the overlay as a frame with no barcodes, which clears it.
                    if (handledResult is Result.Failure && handledResult !is Result.OperationCanceledError) {
                        try {
                            runBlocking {
                                scanningResultFlow.emit(BarcodeScannerResult(emptyList()) to frame)
                            }
                        } catch (failure: Result.Failure) {
                        } catch (e: Throwable) {
                            Result.UnknownError(e.message ?: "Unknown error")
                        }
                    }

                    // The handler gives the frame handler false for every result.
                    false
                }
            }

            // Turns the theme's large top-end corner into Dp using the full box size. For example,
            // a 10 percent corner on a 360 by 800dp box comes out at 36dp, because percent corners
            // are measured against the smaller side.
            val calculatedSheetRoundedShapeDp =
                with(LocalDensity.current) {
                    MaterialTheme.shapes.large.topEnd.toPx(
                        Size(
                            width = boxWithConstraints.maxWidth.toPx(),
                            height = boxWithConstraints.maxHeight.toPx()
                        ),
                        density = LocalDensity.current
                    ).toDp()
                }

            // The action bar scrolls between the bottom padding and the collapsed sheet height
            // plus the finder safe area. The sheet colour comes from the mode's sheet content for
            // multiple and find-and-pick scanning, and from the palette surface colour otherwise.
            GalleroScaffold(
                modifier = Modifier
                    .fillMaxSize()
                    .background(bottomSheetBackgroundColor),
                scaffoldState = scaffoldState,
                topBar = {
                    BarcodeScannerTopBar(
                        configuration = configuration,
                        onBarcodeScannerClosed = onBarcodeScannerClosed
                    )
                },
                overlayContentWithTopBar = overlayContentWithTopBar,
                floatingActionBar = {
                    BarcodeScannerActionBar(
                        configuration = configuration,
                        model = viewModel
                    )
                },
                floatingActionBarPosition = FabPosition.Center,
                floatingActionBarScrollBottom = getActionBarBottomPadding(
                    contentWidth = bodyWidth,
                    contentHeight = bodyHeight,
                    useCase = useCase
                ),
                floatingActionBarScrollTop = sheetPickHeight + calculatePadding,
                floatingActionBarSheetPadding =
                calculateFabScreenBottomPadding(
                    contentWidth = bodyWidth,
                    contentHeight = bodyHeight,
                    useCase = useCase
                ),
                sheetShape = RoundedCornerShape(
                    topStart = Constants.Ui.bottomSheetCornerRadius,
                    topEnd = Constants.Ui.bottomSheetCornerRadius
                ),
                sheetBackgroundColor = when (useCase) {
                    is MultipleScanningMode -> useCase.sheetContent.sheetColor.colorOrPalette()
                    is FindAndPickScanningMode -> useCase.sheetContent.sheetColor.colorOrPalette()
                    else -> configuration.palette.sbColorSurface.colorOrPalette()
                },
                sheetPickHeight = sheetPickHeight,
                backgroundColor = bottomSheetBackgroundColor,
                sheetContent = {
                    BarcodeScannerBottomSheetContent(
                        viewModel = viewModel,
                        useCase = useCase,
                        scope = coroutineScope,
                        bottomSheetState = bottomSheetState
                    )
                },
                content =
                    { paddingValues ->
                        BoxWithConstraints {
                            // Gets both ends of the overlay path: the handler that fills
                            // scanningResultFlow and the flow itself. It also gets the shared
                            // sheet state, so the camera content can react to the sheet.
                            BarcodeScannerBoxContent(
                                bottomHintSize = bottomHintSize,
                                paddingValues = paddingValues,
                                configuration = configuration,
                                safeArea = calculatePadding,
                                cornerRadius = calculatedSheetRoundedShapeDp,
                                viewModel = viewModel,
                                backgroundColor = bottomSheetBackgroundColor,
                                previewMode = previewMode,
                                barcodesArResultHandler = barcodesArResultHandler,
                                useCase = useCase,
                                scope = coroutineScope,
                                bottomSheetState = bottomSheetState,
                                isArOverlayEnabled = arOverlayEnabled,
                                scanningResultFlow = scanningResultFlow,
                                density = density
                            )
                        }
                    }
            )

            // The dialogs are chosen by the view model's runtime type. This when is a statement,
            // so a view model of any other type shows no dialogs.
            when (viewModel) {
                is SingleScanningUseCaseViewModel -> {
                    SingleUseCaseDialogs(
                        viewModel = viewModel,
                        configuration = configuration
                    )
                }

                is MultipleScanningUseCaseViewModel -> {
                    MultipleUseCaseDialogs(
                        viewModel = viewModel,
                        configuration = configuration
                    )
                }

                is FindAndPickUseCaseViewModel -> {
                    // Needs configuration.useCase to be a FindAndPickScanningMode whenever the
                    // view model is a FindAndPickUseCaseViewModel, because the cast throws for any
                    // other mode.
                    FindAndPickUseCaseDialogs(viewModel = viewModel, scanningMode = configuration.useCase as FindAndPickScanningMode, configuration = configuration)
                }
            }
        } else {
            // Shown while the camera permission is not granted. Closing it reports the same user
            // cancellation as a back press with the sheet collapsed.
            GalleroCameraPermissionView(
                modifier = Modifier.fillMaxSize(),
                permissionConfig = configuration.cameraPermission,
                bottomContentPadding = Dp(0f),
                onClose = {
                    onBarcodeScannerClosed(
                        Result.OperationCanceledError("Canceled by user")
                    )
                }
            )
        }

    }
}
