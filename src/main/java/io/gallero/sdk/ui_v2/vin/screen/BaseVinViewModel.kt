/*
 * Runs a VIN scanning screen as a state machine over camera frames. The scanner's frame handler
 * reports results through frameResultHandler: a validated VIN moves the state to Presentation,
 * then to Success after confirmation or a timeout, and a failure moves it to Error and ends the
 * screen through closeAction. uiSteps merges that state with preview enablement and decides when
 * the intro dialog opens, and confirmationDialog is derived from uiSteps. initViewModel reacts to
 * each state by switching frame processing, the bitmap overlay, the sound and the submission. The
 * camera view must be passed to registerFrameHandlers before any frames reach the scanner.
 */
package io.gallero.sdk.ui_v2.vin.screen

import android.graphics.Bitmap
import androidx.compose.ui.Alignment
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.animation.CustomBitmapFrameHandler
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerUiResult
import io.gallero.sdk.util.snap.SoundController
import io.gallero.sdk.vin.VinBarcodeExtractionStatus
import io.gallero.sdk.vin.VinScanner
import io.gallero.sdk.vin.VinScannerFrameHandler
import io.gallero.sdk.vin.VinScannerResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlin.coroutines.CoroutineContext

/**
 * If scannerWrapper is a failure, init only emits it on closeAction, and frameHandler is never
 * set. cameraConfiguration defaults to the one inside configuration.
 */
abstract class BaseVinViewModel(
    val configuration: VinScannerScreenConfiguration,
    scannerWrapper: Result<VinScanner>,
    cameraConfiguration: CameraConfiguration = configuration.cameraConfiguration,
    internal val dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    private val beeper: SoundController,
) : GalleroComposeCameraViewModel(
    initialCameraModule = cameraConfiguration.cameraModule,
    initialZoomSteps = cameraConfiguration.zoomSteps,
    defaultZoomFactor = cameraConfiguration.defaultZoomFactor,
    initialTorchEnabled = cameraConfiguration.flashEnabled,
    initialMinFocusDistanceLock = cameraConfiguration.minFocusDistanceLock,
    initialTouchToFocusEnabled = cameraConfiguration.touchToFocusEnabled,
    initialPinchToZoomEnabled = cameraConfiguration.pinchToZoomEnabled,
    false,
    initialOrientationLockMode = cameraConfiguration.orientationLockMode,
    initialCameraPreviewMode = cameraConfiguration.cameraPreviewMode,
    initialCameraPreviewAspectRatio = cameraConfiguration.cameraPreviewAspectRatio,
    flashAvailable = flashAvailable,
    initialFpsLimit = cameraConfiguration.fpsLimit,
    initialLiveScannerResolution = cameraConfiguration.cameraLiveScannerResolution,
) {
    /**
     * Normal flow is Initial, then Scanning, then Presentation once a result validates, then
     * Success. Error is terminal for this screen, and Initial is the reset target from dialogs,
     * back press and disabled preview.
     */
    sealed interface VinState {
        data object Initial : VinState
        data object Scanning : VinState
        data object Error : VinState

        data class Presentation(val result: VinScannerResult) : VinState

        data class Success(val result: VinScannerUiResult) : VinState
    }

    /**
     * Set only in initViewModel, so any access must first check isInitialized when the scanner may
     * have failed.
     */
    lateinit var frameHandler: VinScannerFrameHandler

    /**
     * Non-null while a sound is playing; playBleepSound uses it to skip overlapping beeps.
     */
    var beepJob: Job? = null
    /**
     * When true, a Success state returns to Initial right after submission so scanning resumes.
     */
    private var enableContinuousScanning = false

    /**
     * replay = 1 keeps the last failure, so a collector that subscribes after init still receives
     * a scanner creation failure.
     */
    val closeAction = MutableSharedFlow<Result.Failure>(replay = 1)
    val submitAction = MutableSharedFlow<VinScannerUiResult>()
    /**
     * The unbounded buffer keeps emit from suspending on slow collectors. With no subscribers and
     * no replay, emitted values are dropped.
     */
    val scanningResults = MutableSharedFlow<VinScannerResult>(extraBufferCapacity = Int.MAX_VALUE)
    val frameFlow = MutableSharedFlow<FrameHandler.Frame>(extraBufferCapacity = Int.MAX_VALUE)

    val showIntroDialog = MutableStateFlow(false)
    val introDialogButtonEnabled = MutableStateFlow(false)

    private val steps = MutableStateFlow<VinState>(VinState.Initial)
    /**
     * When preview is disabled, the state is forced back to Initial. For Initial with preview on,
     * the intro dialog opens once if showAutomatically is set; otherwise the state moves to
     * Scanning. That write triggers a fresh combine emission, so Initial itself is emitted first.
     */
    val uiSteps: StateFlow<VinState> = combine(steps, previewEnabled) { currentState, previewEnabled ->
        if (!previewEnabled) {
            VinState.Initial.also {
                steps.value = it
            }
        } else if (currentState == VinState.Initial) {
            if (!userGuidanceShown && configuration.introScreen.showAutomatically) {
                showIntroDialog.value = true
                userGuidanceShown = true
            } else {
                steps.value = VinState.Scanning

            }
            currentState
        } else {
            currentState
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, VinState.Initial)

    /**
     * Yields a dialog only while the state is Presentation and confirmation is enabled.
     * onBackPressed treats a non-null value as the dialog being visible.
     */
    val confirmationDialog = uiSteps.map {
        if (!configuration.confirmationAlertDialogEnabled || it !is VinState.Presentation) return@map null

        val dialog = configuration.confirmationAlertDialog

        // Mutates the shared configuration dialog in place, wrapping the raw VIN text in quotes.
        dialog.subtitle.text = "\"${it.result.textResult.rawText}\""

        GalleroDialogHandler(
            payload = dialog,
            okButtonClick = {
                steps.value = VinState.Success(
                    VinScannerUiResult(
                        textResult = it.result.textResult,
                        barcodeResult = it.result.barcodeResult
                    )
                )
            },
            cancelButtonClick = {
                steps.value = VinState.Initial
            },
            actionButtonClick = {
                steps.value = VinState.Initial
            }
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val bitmap = MutableStateFlow<Bitmap?>(null) // Initially no bitmap shown
    private val bitmapFrameHandler = CustomBitmapFrameHandler(bitmap) // Base frame handler

    /**
     * Combined with showIntroDialog in initViewModel, so frames are processed only while this is
     * true and the intro dialog is hidden.
     */
    private val frameHandlerEnabled = MutableStateFlow(false)
    /**
     * Runs for every processed frame. Frame and result are emitted in a coroutine so the caller is
     * not suspended. A result counts as found if either the text validation passed or the barcode
     * extraction succeeded; for example, invalid text with barcode status SUCCESS still reaches
     * Presentation.
     */
    private val frameResultHandler = VinScannerFrameHandler.ResultHandler { result, frame ->
        // An exception while handling a successful result is reported as an error
        var handledResult: Result<*> = result
        if (result is Result.Success) {
            try {
                val scanResult = result.data

                viewModelScope.launch {
                    frameFlow.emit(frame)
                    scanningResults.emit(scanResult)
                }

                if (scanResult.textResult.validationSuccessful || scanResult.barcodeResult.status == VinBarcodeExtractionStatus.SUCCESS) {
                    steps.value = VinState.Presentation(scanResult)
                }
            } catch (failure: Result.Failure) {
            } catch (e: Throwable) {
                handledResult = Result.UnknownError(e.message ?: "Unknown error")
            }
        }
        val failure = handledResult
        // A user cancellation is not treated as an error. Other failures stop frame processing,
        // set Error and close the screen.
        if (failure is Result.Failure && failure !is Result.OperationCanceledError) {
            try {
                frameHandler.setEnabled(false)
                steps.value = VinState.Error
                // runBlocking makes the frame thread wait until the failure is handed to
                // closeAction.
                runBlocking {
                    closeAction.emit(failure)
                }
            } catch (e: Throwable) {
                // errors while reporting a failure are ignored
            }
        }
        // Always returns true, including after a failure.
        true
    }

    val aspectRatio: AspectRatio = configuration.viewFinder.aspectRatio

    init {
        if (scannerWrapper is Result.Failure) {
            viewModelScope.launch { closeAction.emit(scannerWrapper) }
        } else {
            initViewModel(scannerWrapper.getOrThrow())
        }
    }

    /**
     * frameHandler must be assigned before the combine below, which calls it.
     */
    private fun initViewModel(scanner: VinScanner) {
        frameHandler = VinScannerFrameHandler(scanner)

        beeper.setUp()
        // The intro dialog pauses scanning without changing the state.
        combine(frameHandlerEnabled, showIntroDialog) { enabled, shown -> frameHandler.setEnabled(enabled && !shown) }
            .launchIn(viewModelScope)

        // Collection is sequential, so the delay in Presentation holds off handling of later
        // states until it ends. StateFlow conflation means only the newest state is seen
        // afterwards.
        steps.onEach { state ->
            when (state) {
                VinState.Initial -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                }

                VinState.Scanning -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                }

                // The bitmap overlay is left as it was.
                VinState.Error -> {
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                }

                is VinState.Success -> {
                    introDialogButtonEnabled.value = false
                    bitmapFrameHandler.showBitmap = true
                    frameHandlerEnabled.value = false
                    // With no subscribers this returns at once; otherwise it suspends until
                    // collectors receive the result.
                    submitAction.emit(state.result)
                    if (enableContinuousScanning) {
                        steps.value = VinState.Initial
                    }
                }

                is VinState.Presentation -> {
                    introDialogButtonEnabled.value = false
                    bitmapFrameHandler.showBitmap = true
                    frameHandlerEnabled.value = false
                    // Launched separately so playing the sound does not hold up the state
                    // collector.
                    viewModelScope.launch { playBleepSound() }
                    if (!configuration.confirmationAlertDialogEnabled) {
                        // The timeout is in milliseconds; for example, 1500 shows the overlay for
                        // 1.5 s before Success.
                        delay(configuration.successOverlay.timeout.toLong())
                        steps.value = VinState.Success(
                            VinScannerUiResult(
                                state.result.textResult,
                                state.result.barcodeResult
                            )
                        )
                    }

                }
            }
        }.launchIn(viewModelScope)

        // Applied after the handlers are wired, so the scanner is configured before results
        // arrive.
        scanner.setConfiguration(configuration.scannerConfiguration)

        setupBeeper(configuration.sound, configuration.vibration.enabled)
    }

    protected fun setupBeeper(
        beepConfig: Sound,
        vibrationEnabled: Boolean,
    ) {
        // Maps the configured sound type to a raw resource from either the UI or the base module.
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> beeper.setBleepResId(io.gallero.sdk.ui_v2.common.R.raw.bleep_modern)
            SoundType.CLASSIC_BEEP -> beeper.setBleepResId(io.gallero.sdk.base.R.raw.bleep)
        }
        beeper.bleepEnabled = beepConfig.successBeepEnabled
        beeper.vibrationEnabled = vibrationEnabled
    }

    protected suspend fun playBleepSound() {
        // A beep request is dropped while a previous one is still playing, not queued.
        if (beepJob?.isActive == true) return
        // Runs on the injected dispatcher, and clears beepJob when playback completes.
        beepJob = viewModelScope.launch(dispatcher) {
            beeper.playBleepSound()
            beepJob = null
        }
    }


    fun onIntroClicked() {
        showIntroDialog.value = true
    }

    /**
     * Hiding the dialog lets the combine in initViewModel re-enable frame processing if the state
     * allows it.
     */
    fun onIntroDialogDismiss() {
        showIntroDialog.value = false
    }

    override fun onCleared() {
        // Sound resources are released before the base class clears its own state.
        beeper.release()
        super.onCleared()
    }

    /**
     * Adds bitmap and frame handlers to the given camera view.
     * - The [bitmapFrameHandler] always draws frames as bitmap on top of the camera view; it is always removed and added back.
     * - The [frameHandler], once initialized, is also removed and added back, together with the result handler.
     * @param camera the to-be-linked Gallero camera view that will extract video frames.
     */
    fun registerFrameHandlers(camera: IGalleroCameraView) {
        // always add the bitmap frame handler:
        camera.removeFrameHandler(bitmapFrameHandler)
        // Removing before adding means repeated calls do not register the same handler twice.
        camera.addFrameHandler(bitmapFrameHandler)
        // frameHandler may be not initialized yet:
        if (this::frameHandler.isInitialized) {
            // otherwise always add the frame handler:
            camera.removeFrameHandler(frameHandler)
            camera.addFrameHandler(frameHandler)
            // The result handler follows the same remove-then-add rule, so each frame delivers one
            // callback.
            frameHandler.removeResultHandler(frameResultHandler)
            frameHandler.addResultHandler(frameResultHandler)
        }
    }

    /**
     * Back closes the intro dialog first, then dismisses an open confirmation by restarting
     * scanning. Only when neither is open does it close the screen with a cancellation, which
     * frameResultHandler's error path never produces.
     */
    fun onBackPressed() {
        if (showIntroDialog.value)
            showIntroDialog.value = false
        else if (confirmationDialog.value != null)
            steps.value = VinState.Initial
        else
            viewModelScope.launch { closeAction.emit(Result.OperationCanceledError("Canceled by user")) }
    }
}
