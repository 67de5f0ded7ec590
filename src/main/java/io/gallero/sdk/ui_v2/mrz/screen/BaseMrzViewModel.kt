/*
 * Runs an MRZ camera screen as a small state machine over MrzState, switches the scanner frame
 * handler on or off from that state and the intro dialog, and reports results and failures through
 * shared flows. Camera frames reach frameHandler once registerFrameHandlers has been called. A
 * successful result moves Scanning to Presentation. The steps collector then beeps, waits for the
 * success overlay timeout, moves to Success and emits submitAction. With continuous scanning it
 * goes back to Initial, and uiSteps turns Initial into Scanning or the intro dialog while the
 * preview is enabled.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.mrz.MrzScanner
import io.gallero.sdk.mrz.MrzScannerFrameHandler
import io.gallero.sdk.mrz.MrzScannerResult
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.animation.CustomBitmapFrameHandler
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.NoLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.ThreeLineMrzFinderLayoutPreset
import io.gallero.sdk.ui_v2.mrz.configuration.TwoLineMrzFinderLayoutPreset
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

abstract class BaseMrzViewModel(
    val configuration: MrzScannerScreenConfiguration,
    nativeConfiguration: MrzNativeConfiguration,
    mrzScannerWrapper: Result<MrzScanner>,
    cameraConfiguration: CameraConfiguration = configuration.cameraConfiguration,
    internal val dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    private val beeper: SoundController,
) : GalleroComposeCameraViewModel(
    cameraConfiguration.cameraModule,
    cameraConfiguration.zoomSteps,
    cameraConfiguration.defaultZoomFactor,
    cameraConfiguration.flashEnabled,
    cameraConfiguration.minFocusDistanceLock,
    cameraConfiguration.touchToFocusEnabled,
    cameraConfiguration.pinchToZoomEnabled,
    false,
    initialOrientationLockMode = cameraConfiguration.orientationLockMode,
    initialCameraPreviewMode = cameraConfiguration.cameraPreviewMode,
    initialCameraPreviewAspectRatio = cameraConfiguration.cameraPreviewAspectRatio,
    flashAvailable = flashAvailable,
    initialFpsLimit = cameraConfiguration.fpsLimit,
    initialLiveScannerResolution = cameraConfiguration.cameraLiveScannerResolution,
) {
    /**
     * Read only in the Success branch of the steps collector, where it decides whether scanning
     * restarts or the screen stays in Success.
     */
    private var enableContinuousScanning: Boolean = nativeConfiguration.enableContinuousScanning

    sealed interface MrzState {
        data object Initial : MrzState
        data object Scanning : MrzState

        data class Presentation(
            val result: MrzScannerResult,
        ) : MrzState

        data class Success(
            val result: MrzScannerResult,
        ) : MrzState

        data object Error : MrzState
    }

    /**
     * Replay of one keeps a failure emitted during init, before any UI collector subscribes, so a
     * later collector still receives it; submitAction has no replay, so results emitted with no
     * subscriber are lost.
     */
    val closeAction = MutableSharedFlow<Result.Failure>(1)
    val submitAction = MutableSharedFlow<MrzScannerResult>()

    val showIntroDialog = MutableStateFlow(false)

    val introDialogButtonEnabled = MutableStateFlow(false)

    private val steps = MutableStateFlow<MrzState>(MrzState.Initial)
    /**
     * Writes back into steps as a side effect. Initial with preview on either opens the intro
     * dialog once or sets Scanning, which re-runs this block and yields Scanning. Turning the
     * preview off forces Initial, so scanning restarts through this path when the preview returns.
     * Eager sharing keeps these side effects running even when no UI collects uiSteps.
     */
    val uiSteps = combine(
        steps,
        previewEnabled,
    ) { step, isPreviewEnabled ->
        if (isPreviewEnabled) {
            if (step == MrzState.Initial) {
                if (!userGuidanceShown && configuration.introScreen.showAutomatically) {
                    showIntroDialog.value = true
                    // After this sets the flag, the next Initial with preview on takes the else
                    // branch straight to Scanning.
                    userGuidanceShown = true
                } else {
                    steps.value = MrzState.Scanning
                }
            }
            step
        } else {
            steps.value = MrzState.Initial
            MrzState.Initial
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = MrzState.Initial,
    )

    /**
     * Assigned only in initViewModel, so it stays uninitialized when the scanner wrapper is a
     * failure; registerFrameHandlers checks this before using it.
     */
    lateinit var frameHandler: MrzScannerFrameHandler

    val bitmap = MutableStateFlow<Bitmap?>(null)
    /**
     * Writes camera frames into bitmap; the steps collector flips showBitmap so a frame is kept
     * only during Presentation and Success.
     */
    private val bitmapFrameHandler = CustomBitmapFrameHandler(bitmap)
    private val frameHandlerEnabled = MutableStateFlow(false)

    var beepJob: Job? = null

    /**
     * Called for each scanner result. Only a successful result seen while in Scanning starts
     * Presentation, so further successful frames arriving before the handler is disabled are
     * ignored. Any failure other than a user cancellation disables the handler and is emitted as a
     * close action.
     */
    private val frameResultHandler = MrzScannerFrameHandler.ResultHandler { wrappedResult, _ ->
        var checkedResult: Result<*> = wrappedResult
        if (wrappedResult is Result.Success<MrzScannerResult>) {
            try {
                val data = wrappedResult.data
                //Display presentation only if the steps is actually Scanning
                if (data.success && steps.value == MrzState.Scanning) {
                    steps.value = MrzState.Presentation(data)
                }
            } catch (ignored: Result.Failure) {
            } catch (e: Throwable) {
                // Turns an unexpected exception into a failure so that the block below closes the
                // screen.
                checkedResult = Result.UnknownError(e.message ?: "Unknown error")
            }
        }
        if (checkedResult is Result.Failure && checkedResult !is Result.OperationCanceledError) {
            try {
                val failure: Result.Failure = checkedResult
                frameHandler.setEnabled(false)
                // Blocks the result callback's thread until the failure is handed to closeAction.
                runBlocking {
                    closeAction.emit(failure)
                }
            } catch (ignored: Result.Failure) {
            } catch (e: Throwable) {
                Result.UnknownError(e.message ?: "Unknown error")
            }
        }
        false
    }

    /**
     * An explicit view finder ratio wins if either dimension is positive; otherwise the MRZ
     * overlay preset decides, for example a 0 by 0 finder with NoLayoutPreset gives 4 by 3.
     */
    val aspectRatio = if (configuration.viewFinder.aspectRatio.height > 0 || configuration.viewFinder.aspectRatio.width > 0) {
        configuration.viewFinder.aspectRatio
    } else {
        when (val layoutPreset = configuration.mrzExampleOverlay) {
            is ThreeLineMrzFinderLayoutPreset -> {
                AspectRatio(layoutPreset.adjustedFinderAspectRatio, 1.0)
            }
            is TwoLineMrzFinderLayoutPreset -> {
                AspectRatio(layoutPreset.adjustedFinderAspectRatio, 1.0)
            }
            is NoLayoutPreset -> {
                AspectRatio(4.0, 3.0)
            }
        }
    }

    init {
        // A failed scanner skips initViewModel entirely, so no collectors, beeper setup or frame
        // handler exist and the screen can only close.
        if (mrzScannerWrapper is Result.Failure) {
            viewModelScope.launch {
                closeAction.emit(mrzScannerWrapper)
            }
        } else {
            initViewModel(mrzScannerWrapper.getOrThrow())
        }
    }

    private fun initViewModel(mrzScanner: MrzScanner) {
        frameHandler = MrzScannerFrameHandler(mrzScanner)

        beeper.setUp()

        // Frames are processed only when the current step allows it and the intro dialog is
        // hidden, so opening the dialog pauses scanning without changing the step.
        combine(
            frameHandlerEnabled,
            showIntroDialog,
        ) { frameHandlerEnabled, showIntroDialog ->
            frameHandler.setEnabled(frameHandlerEnabled && !showIntroDialog)
        }.launchIn(viewModelScope)

        // Runs step by step in one coroutine: while Presentation waits out its delay, newer step
        // values are conflated, and the collector picks up only the latest one afterwards.
        steps.onEach { step ->
            when (step) {
                MrzState.Initial -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                }

                MrzState.Scanning -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                }

                is MrzState.Success -> {
                    introDialogButtonEnabled.value = false
                    bitmapFrameHandler.showBitmap = true
                    frameHandlerEnabled.value = false
                    // Suspends until every current subscriber has taken the result, and only then
                    // does continuous scanning reset to Initial.
                    submitAction.emit(step.result)
                    if (enableContinuousScanning) {
                        steps.value = MrzState.Initial
                    }
                }

                is MrzState.Presentation -> {
                    introDialogButtonEnabled.value = false
                    bitmapFrameHandler.showBitmap = true
                    frameHandlerEnabled.value = false
                    // Launched separately so that the beep does not add to the overlay delay.
                    viewModelScope.launch {
                        playBleepSound()
                    }
                    // Passed to delay, so the timeout is taken as milliseconds.
                    delay(configuration.successOverlay.timeout.toLong())
                    steps.value = MrzState.Success(step.result)
                }

                MrzState.Error -> {
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                }
            }
        }.launchIn(viewModelScope)

        // Applied after the collectors are in place, using the scanner configuration from the
        // screen configuration.
        mrzScanner.setConfiguration(configuration.scannerConfiguration)

        setupBeeper(configuration.sound, configuration.vibration.enabled)
    }

    /**
     * Maps the sound type to a raw resource, then applies the beep and vibration switches to the
     * shared SoundController.
     */
    protected fun setupBeeper(beepConfig: Sound, vibrationEnabled: Boolean) {
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> {
                beeper.setBleepResId(io.gallero.sdk.ui_v2.common.R.raw.bleep_modern)
            }

            SoundType.CLASSIC_BEEP -> {
                beeper.setBleepResId(io.gallero.sdk.base.R.raw.bleep)
            }
        }
        beeper.setBleepEnabled(beepConfig.successBeepEnabled)
        beeper.setVibrationEnabled(vibrationEnabled)
    }

    protected fun playBleepSound() {
        // Skips a new beep while the previous one is still playing, so quick repeated successes do
        // not stack sounds.
        if (beepJob?.isActive == true) {
            return
        }
        beepJob = viewModelScope.launch(dispatcher) {
            beeper.playBleepSound()
            // Cleared when playback returns, so the next call can start a new job.
            beepJob = null
        }
    }

    fun onIntroClicked() {
        showIntroDialog.value = true
    }

    /**
     * Dismissing always resumes scanning, whatever step was current before the dialog opened.
     */
    fun onIntroDialogDismiss() {
        showIntroDialog.value = false
        steps.value = MrzState.Scanning
    }

    override fun onCleared() {
        // Releases the controller set up in initViewModel before the base class clears its own
        // state.
        beeper.release()
        super.onCleared()
    }

    /**
     * Removing before adding keeps each handler registered once, even when this is called again
     * for the same camera view.
     */
    fun registerFrameHandlers(camera: IGalleroCameraView) {
        camera.removeFrameHandler(bitmapFrameHandler)
        camera.addFrameHandler(bitmapFrameHandler)

        if (::frameHandler.isInitialized) {
            camera.removeFrameHandler(frameHandler)
            camera.addFrameHandler(frameHandler)

            frameHandler.removeResultHandler(frameResultHandler)
            frameHandler.addResultHandler(frameResultHandler)
        }
    }

    fun onBackPressed() {
        // Back first closes an open intro dialog; otherwise it emits a cancellation, the same
        // failure type the result handler lets through without closing.
        if (showIntroDialog.value) {
            showIntroDialog.value = false
        } else {
            viewModelScope.launch {
                closeAction.emit(Result.OperationCanceledError("Canceled by user"))
            }
        }
    }
}
