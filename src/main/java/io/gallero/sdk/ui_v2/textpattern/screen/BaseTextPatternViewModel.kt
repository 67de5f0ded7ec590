/*
 * Drives the text pattern scanning screen by moving one step state through Initial, Scanning,
 * Presentation, Success and Error. A scanner that failed to build only produces a close event;
 * otherwise camera frames pass through a TextPatternScannerFrameHandler whose callback publishes
 * frames and results and switches to Presentation when a result is validated. A collector on the
 * steps flow reacts to each step by enabling or disabling frame processing, freezing the last
 * bitmap, beeping and emitting the submitted result. uiSteps combines the steps with the preview
 * flag, forcing Initial when preview stops and deciding once whether the intro dialog opens by
 * itself. registerFrameHandlers must be called with the camera view before any frames reach these
 * handlers.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import android.graphics.Bitmap
import androidx.annotation.VisibleForTesting
import androidx.compose.ui.Alignment
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.common.onFailure
import io.gallero.common.onSuccess
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.textpattern.TextPatternScanner
import io.gallero.sdk.textpattern.TextPatternScannerFrameHandler
import io.gallero.sdk.textpattern.TextPatternScannerResult
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.animation.CustomBitmapFrameHandler
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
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
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

/**
 * Base ViewModel to control the text pattern scanner UI.
 *
 * @property configuration configuration of the text pattern scanner UI.
 * @param textPatternScannerWrapper scanner to recognize the text pattern
 * @property cameraConfiguration camera configurations
 * @property dispatcher dispatcher for running the beep sound
 * @property flashAvailable which specifies if the flash is available
 * @param beeper sound controller
 */
abstract class BaseTextPatternViewModel(
    val configuration: TextPatternScannerScreenConfiguration,
    textPatternScannerWrapper: Result<TextPatternScanner>,
    cameraConfiguration: CameraConfiguration = configuration.cameraConfiguration,
    @VisibleForTesting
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
    initialSnapAnimationEnabled = false,
    initialOrientationLockMode = cameraConfiguration.orientationLockMode,
    initialCameraPreviewMode = cameraConfiguration.cameraPreviewMode,
    initialCameraPreviewAspectRatio = cameraConfiguration.cameraPreviewAspectRatio,
    flashAvailable = flashAvailable,
    initialFpsLimit = cameraConfiguration.fpsLimit,
    initialLiveScannerResolution = cameraConfiguration.cameraLiveScannerResolution,
) {


    /**
     * Assigned only in initViewModel, so it stays uninitialized when the scanner wrapper is a
     * failure; code that touches it must check isInitialized first, as registerFrameHandlers does.
     */
    @VisibleForTesting
    lateinit var frameHandler: TextPatternScannerFrameHandler

    /**
     * Event with [Result.Failure] that occurred either during initialization or while using
     * the scanner
     */
    val closeAction = MutableSharedFlow<Result.Failure>(replay = 1)

    /**
     * [TextPatternScannerResult] that is submitted once scanning finished successfully.
     */
    val submitAction = MutableSharedFlow<TextPatternScannerResult>()

    /**
     * All results received from the frame handler.
     */
    val scanningResults = MutableSharedFlow<TextPatternScannerResult>(extraBufferCapacity = Int.MAX_VALUE)

    /**
     * Gets the frame of each successful scanner result, emitted just before that result on
     * scanningResults; the unlimited extra buffer keeps emit from suspending when collectors fall
     * behind.
     */
    val frameFlow = MutableSharedFlow<FrameHandler.Frame>(extraBufferCapacity = Int.MAX_VALUE)

    /**
     * Flag to show user guidance dialog. Starts with false.
     */
    val showIntroDialog = MutableStateFlow(false)

    val introDialogButtonEnabled = MutableStateFlow(false)


    /**
     * Single source of the scanning step, written by uiSteps, the frame result callback, the
     * confirmation dialog buttons, onBackPressed and the steps collector itself.
     */
    private val steps = MutableStateFlow<TextPatternState>(TextPatternState.Initial)

    /**
     * Started eagerly, so the side effects inside combine run even with no UI collector. With
     * preview on and step Initial, the first pass with showAutomatically opens the intro dialog
     * and keeps Initial; otherwise it writes Scanning, which re-runs this combine. Example:
     * preview turns on, guidance already shown, step Initial, so steps becomes Scanning and the
     * next emission is Scanning.
     */
    val uiSteps =
        combine(steps, previewEnabled) { step, previewEnabled ->
            when {
                previewEnabled -> {
                    // While the intro dialog is open the step stays Initial, and frame processing
                    // stays off because initViewModel gates the frame handler on showIntroDialog.
                    if (step == TextPatternState.Initial) {
                        // if step is initial determine, whether to show intro or not
                        if (!userGuidanceShown && configuration.introScreen.showAutomatically) {
                            showIntroDialog.value = true
                            userGuidanceShown = true
                        } else {
                            steps.value = TextPatternState.Scanning
                        }
                    }
                    // Returns the step that was passed in; a write to steps above leads to a fresh
                    // emission carrying the new step.
                    step
                }

                else -> {
                    // stop scanning and show initial view on pause
                    steps.value = TextPatternState.Initial
                    // Returns Initial directly, so the UI shows Initial even before the write to
                    // steps comes back through combine.
                    TextPatternState.Initial
                }
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, TextPatternState.Initial)

    /**
     * Non-null only while the confirmation dialog is enabled and the step is Presentation. OK
     * moves to Success and submits; the action and cancel buttons go back to Initial, which turns
     * frame processing on again.
     */
    val confirmationDialog =
        uiSteps.map { step ->
            if (
                configuration.confirmationAlertDialogEnabled &&
                step is TextPatternState.Presentation
            ) {
                val alertDialog =
                    configuration.confirmationAlertDialog.apply {
                        // The dialog subtitle shows the recognized raw text of the presented
                        // result.
                        subtitle.text = step.result.rawText
                    }
                GalleroDialogHandler(
                    payload = alertDialog,
                    okButtonClick = {
                        steps.value = TextPatternState.Success(step.result)
                    },
                    actionButtonClick = {
                        steps.value = TextPatternState.Initial
                    },
                    cancelButtonClick = {
                        steps.value = TextPatternState.Initial
                    },
                )
            } else {
                null
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)


    /**
     * Filled with camera frames by bitmapFrameHandler; the frozen frame is shown while its
     * showBitmap flag is true.
     */
    val bitmap = MutableStateFlow<Bitmap?>(null)

    /**
     * Frame handler that keeps the latest camera frame in [bitmap].
     */
    private val bitmapFrameHandler = CustomBitmapFrameHandler(flow = bitmap)

    // frame handling starts disabled
    private val frameHandlerEnabled = MutableStateFlow(false)

    /**
     * When true, each Success step is followed by a return to Initial, so scanning resumes after
     * the result is submitted.
     */
    private var enableContinuousScanning: Boolean = false

    /**
     * Frame handler callback, which forwards the [TextPatternScannerResult] and switches
     * to the presentation or error state accordingly.
     */
    private val frameResultHandler =
        TextPatternScannerFrameHandler.ResultHandler { result, frame ->
            result.onSuccess { scannerResult: TextPatternScannerResult ->
                viewModelScope.launch {
                    // emit suspends, so both emissions run in a coroutine and the callback itself
                    // never waits for collectors.
                    frameFlow.emit(frame)
                    scanningResults.emit(scannerResult)
                }
                // Only validated results move to Presentation; the others are only published on
                // the two flows above.
                if (scannerResult.validationSuccessful) {
                    steps.value = TextPatternState.Presentation(scannerResult)
                }
            }.onFailure {
                // Cancellation failures are ignored. Any other failure stops frame processing,
                // sets Error and emits the failure on closeAction.
                if (it !is Result.OperationCanceledError) {
                    frameHandler.setEnabled(false)
                    steps.value = TextPatternState.Error
                    runBlocking {
                        // closeAction replays one value, so a screen that subscribes later still
                        // receives this failure.
                        closeAction.emit(it)
                    }
                }
            }
            true
        }

    val aspectRatio = configuration.viewFinder.aspectRatio

    init {
        // A failed wrapper is only forwarded on closeAction; frameHandler and the step collector
        // are then never set up.
        when (textPatternScannerWrapper) {
            is Result.Failure -> {
                // init cannot suspend, so the emit runs in a coroutine; the replay of one keeps
                // the failure for a later subscriber.
                viewModelScope.launch {
                    closeAction.emit(textPatternScannerWrapper)
                }
            }
            else -> {
                initViewModel(textPatternScannerWrapper.getOrThrow())
            }
        }
    }

    /**
     * Runs only for a scanner that was built. Frame processing is on only while
     * frameHandlerEnabled is true and the intro dialog is hidden. Example: step Initial with the
     * intro dialog open gives setEnabled(true && !true), which is false.
     */
    private fun initViewModel(scannerWrapper: TextPatternScanner) {
        frameHandler = TextPatternScannerFrameHandler(scannerWrapper)
        beeper.setUp()
        combine(frameHandlerEnabled, showIntroDialog) { handlerEnabled, showDialog ->
            frameHandler.setEnabled(handlerEnabled && !showDialog)
        }.launchIn(viewModelScope)

        // steps is a StateFlow, so this collector sees conflated values; while it is suspended in
        // the delay below, intermediate steps are skipped and only the latest one is handled
        // afterwards.
        steps.onEach { step ->
            when (step) {
                // Both steps turn frame processing on and hide the frozen frame, so the live
                // preview is shown again.
                TextPatternState.Initial,
                TextPatternState.Scanning,
                -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                }

                TextPatternState.Error -> {
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                }

                is TextPatternState.Success -> {
                    // scanner succeeded, submit the result
                    introDialogButtonEnabled.value = false
                    bitmapFrameHandler.showBitmap = true // show the last frame
                    frameHandlerEnabled.value = false // disables the frameHandler
                    // submitAction has no replay or buffer, so emit waits until current
                    // subscribers get the result, and with no subscriber the result is dropped.
                    submitAction.emit(step.result)
                    if (enableContinuousScanning) {
                        steps.value = TextPatternState.Initial
                    }
                }

                is TextPatternState.Presentation -> {
                    introDialogButtonEnabled.value = false
                    bitmapFrameHandler.showBitmap = true // show the last frame
                    frameHandlerEnabled.value = false // disables the frameHandler
                    // The bleep runs in its own coroutine, so it does not hold up the overlay
                    // timeout below.
                    viewModelScope.launch {
                        playBleepSound()
                    }
                    // With no confirmation dialog, Presentation lasts successOverlay.timeout
                    // milliseconds and then becomes Success; with the dialog, its buttons decide
                    // the next step.
                    if (!configuration.confirmationAlertDialogEnabled) {
                        // show success overlay for the configured timeout
                        delay(configuration.successOverlay.timeout.toLong())
                        steps.value = TextPatternState.Success(step.result)
                    }
                }
            }
        }.launchIn(viewModelScope)

        scannerWrapper.setConfiguration(configuration.scannerConfiguration)
        setupBeeper(configuration.sound, configuration.vibration.enabled)
    }

    /**
     * Configures sounds and vibrations
     */
    @VisibleForTesting
    protected fun setupBeeper(
        beepConfig: Sound,
        vibrationEnabled: Boolean,
    ) {
        // Chooses the raw sound resource that the beeper plays for each sound type.
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> beeper.setBleepResId(io.gallero.sdk.ui_v2.common.R.raw.bleep_modern)
            SoundType.CLASSIC_BEEP -> beeper.setBleepResId(io.gallero.sdk.base.R.raw.bleep)
        }
        beeper.bleepEnabled = beepConfig.successBeepEnabled
        beeper.vibrationEnabled = vibrationEnabled
    }

    @VisibleForTesting
    var beepJob: Job? = null

    @VisibleForTesting
    protected fun playBleepSound() {
        // skip while a bleep is still playing
        if (beepJob?.isActive == true) {
            return
        }
        // Runs on the injected dispatcher; beepJob is cleared at the end, so a call made while a
        // bleep is still active is dropped rather than queued.
        beepJob =
            viewModelScope.launch(dispatcher) {
                beeper.playBleepSound()
                beepJob = null
            }
    }

    fun onIntroClicked() {
        showIntroDialog.value = true
    }

    fun onIntroDialogDismiss() {
        showIntroDialog.value = false
    }

    /**
     * The sound controller is released before the base class clears its own state.
     */
    override fun onCleared() {
        beeper.release()
        super.onCleared()
    }

    /**
     * Each handler is removed before it is added, so repeated calls leave a single registration
     * for each of them.
     */
    fun registerFrameHandlers(camera: IGalleroCameraView) {
        // register the bitmap frame handler
        camera.removeFrameHandler(bitmapFrameHandler)
        camera.addFrameHandler(bitmapFrameHandler)

        // frameHandler is only initialized if the scanner was created successfully
        if (this::frameHandler.isInitialized) {
            camera.removeFrameHandler(frameHandler)
            camera.addFrameHandler(frameHandler)
            // The result callback is registered the same way, so results are not delivered twice
            // after repeated registration.
            frameHandler.removeResultHandler(frameResultHandler)
            frameHandler.addResultHandler(frameResultHandler)
        }
    }

    /**
     * Back handling in order: close the intro dialog, or else dismiss the confirmation dialog by
     * returning to Initial, or else emit a user cancellation on closeAction.
     */
    fun onBackPressed() {
        if (showIntroDialog.value) {
            showIntroDialog.value = false
        } else if (confirmationDialog.value != null) {
            steps.value = TextPatternState.Initial
        } else {
            viewModelScope.launch {
                closeAction.emit(
                    Result.OperationCanceledError("Canceled by user"),
                )
            }
        }
    }

    /**
     * Steps of the scanning flow, held by steps and reacted to by the collector in initViewModel.
     */
    sealed interface TextPatternState {
        /**
         *  Initial state
         */
        data object Initial : TextPatternState

        /**
         * Entered from Initial by uiSteps when preview is on and the intro dialog does not open by
         * itself.
         */
        data object Scanning : TextPatternState

        /** Result is presented to the user before it is submitted */
        data class Presentation(val result: TextPatternScannerResult) : TextPatternState

        /** Result is submitted */
        data class Success(val result: TextPatternScannerResult) : TextPatternState

        /** Error state, that is set if scanning fails */
        data object Error : TextPatternState
    }
}
