/*
 * Runs a credit-card scanning screen as a state machine over CreditCardScanningState, fed by frame
 * results and exposed to the UI as derived state flows. Each frame result passes through
 * frameResultHandler into nothingFound, processIncompleteResult or submitResult, and those write
 * steps. uiSteps merges steps with previewEnabled. An onEach collector in initViewModel reacts to
 * every step: it gates frame processing, toggles the frozen bitmap and beeps, and after an overlay
 * delay it either restarts or emits to submitAction. Failures and user cancellation go to
 * closeAction, and registerFrameHandlers must be called with a camera before any frames arrive.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.sdk.creditcard.CreditCardScanner
import io.gallero.sdk.creditcard.CreditCardScannerFrameHandler
import io.gallero.sdk.creditcard.CreditCardScanningResult
import io.gallero.sdk.creditcard.CreditCardScanningStatus
import io.gallero.sdk.creditcard.entity.CreditCard
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.animation.CustomBitmapFrameHandler
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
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
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * Camera settings default to the screen configuration's camera section. A failed scanner wrapper
 * is not thrown; it is reported through closeAction instead.
 */
internal abstract class BaseCreditCardViewModel(
    val configuration: CreditCardScannerScreenConfiguration,
    nativeConfiguration: CreditCardNativeConfiguration,
    creditCardScannerWrapper: Result<CreditCardScanner>,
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
     * The collector in initViewModel turns scanning on for Initial and Scanning, and off for
     * Success and Error.
     */
    sealed interface CreditCardScanningState {
        data object Initial : CreditCardScanningState

        data class Scanning(
            val detectionStatus: DocumentDetectionStatus,
            val cardStatus: CreditCardScanningStatus
        ) : CreditCardScanningState

        /**
         * Success is not a data class, so each new Success differs from the last, and assigning
         * one always makes steps emit.
         */
        class Success(val result: CreditCardScanningResult, val showWarning: Boolean) :
            CreditCardScanningState

        data object Error : CreditCardScanningState
    }

    /**
     * Holds the millisecond timestamp of the first valid INCOMPLETE frame in the current run. It
     * is null while no timing is active and is cleared by a success, a nothing-found frame or an
     * expired timeout.
     */
    private var incompleteResultStarted: Long? = null

    /**
     * replay = 1 keeps a failure emitted during init available to a UI collector that subscribes
     * later.
     */
    val closeAction = MutableSharedFlow<Result.Failure>(replay = 1)
    /**
     * With no replay, this result is lost if nothing is collecting when it is emitted.
     */
    val submitAction = MutableSharedFlow<CreditCardScanningResult>()

    val showIntroDialog = MutableStateFlow(false)
    val introDialogButtonEnabled = MutableStateFlow(false)

    val aspectRatio: AspectRatio = configuration.viewFinder.aspectRatio
    var beepJob: Job? = null
    /**
     * This value is compared against a difference of System.currentTimeMillis readings, so it is
     * in milliseconds.
     */
    private val incompleteResultTimeout = configuration.scanIncompleteDataTimeout

    private val steps = MutableStateFlow<CreditCardScanningState>(CreditCardScanningState.Initial)
    /**
     * The combine runs eagerly from construction. Its value for the current pass stays Initial
     * even when it moves steps on, because writing steps re-enters this block with the new state.
     */
    val uiSteps =
        combine(steps, previewEnabled) { state, previewEnabled ->
            var currentState = state
            if (previewEnabled) {
                if (state is CreditCardScanningState.Initial) {
                    // On this path steps stays Initial until the first frame result arrives, and
                    // the frame handler is held off while the intro dialog is open.
                    if (!userGuidanceShown && configuration.introScreen.showAutomatically) {
                        showIntroDialog.value = true
                        userGuidanceShown = true
                    } else {
                        // The Scanning state written here comes straight back through the combine
                        // and passes out unchanged.
                        steps.value =
                            CreditCardScanningState.Scanning(
                                detectionStatus = DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
                                cardStatus = CreditCardScanningStatus.ERROR_NOTHING_FOUND,
                            )
                    }
                }
            } else {
                // Turning the preview off discards any Scanning or Success state, so re-enabling
                // it starts again from Initial.
                steps.value = CreditCardScanningState.Initial
                currentState = CreditCardScanningState.Initial
            }

            currentState
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = CreditCardScanningState.Initial,
        )

    /**
     * Shows the example card overlay, if configured, before scanning and while no card is located.
     * It is hidden on Success and Error.
     */
    val showCardLayout = uiSteps.map {
        when (it) {
            is CreditCardScanningState.Scanning -> {
                return@map configuration.exampleOverlayVisible &&
                        (
                                it.detectionStatus == DocumentDetectionStatus.ERROR_NOTHING_DETECTED ||
                                        it.detectionStatus == DocumentDetectionStatus.NOT_ACQUIRED
                                )
            }

            is CreditCardScanningState.Initial -> {
                return@map configuration.exampleOverlayVisible
            }

            else -> {
                return@map false
            }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * Shows the polygon only while a card is located and scanning progress is enabled, which
     * mirrors the detection test in showCardLayout.
     */
    val showScanningPolygon = uiSteps.map {
        when (it) {
            is CreditCardScanningState.Scanning -> {
                return@map it.detectionStatus != DocumentDetectionStatus.ERROR_NOTHING_DETECTED &&
                        it.detectionStatus != DocumentDetectionStatus.NOT_ACQUIRED &&
                        configuration.scanningProgress.enabled
            }

            else -> {
                return@map false
            }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * This is assigned only in initViewModel, so it stays uninitialized when the scanner wrapper
     * failed. registerFrameHandlers checks for that case.
     */
    lateinit var frameHandler: CreditCardScannerFrameHandler

    val bitmap = MutableStateFlow<Bitmap?>(null)
    /**
     * Its showBitmap flag is set only while the state is Success.
     */
    private val bitmapFrameHandler = CustomBitmapFrameHandler(bitmap)

    private val frameHandlerEnabled = MutableStateFlow(false)

    private val enableContinuousScanning = nativeConfiguration.enableContinuousScanning

    /**
     * Routes a successful frame result by its scanning status. An exception thrown while routing
     * becomes a Failure. Any Failure except cancellation disables the frame handler and is then
     * emitted on closeAction. runBlocking is used because this callback is not a suspending
     * function.
     */
    private val frameResultHandler = CreditCardScannerFrameHandler.ResultHandler { result, _ ->
        var handledResult: Result<CreditCardScanningResult> = result
        if (handledResult is Result.Success) {
            try {
                val successResult = handledResult.data

                when (successResult.scanningStatus) {
                    CreditCardScanningStatus.SUCCESS -> {
                        incompleteResultStarted = null
                        submitResult(successResult)
                    }

                    CreditCardScanningStatus.ERROR_NOTHING_FOUND -> {
                        nothingFound(successResult)
                    }

                    CreditCardScanningStatus.INCOMPLETE -> {
                        // An INCOMPLETE result counts only if its card number is valid. Otherwise
                        // it is handled as nothing found, which also resets the incomplete timer.
                        val creditCard = successResult.creditCard?.let { CreditCard(it) }
                        if (creditCard?.cardNumber?.isValid == true) {
                            processIncompleteResult(successResult)
                        } else {
                            nothingFound(successResult)
                        }
                    }
                }
            } catch (failure: Result.Failure) {
                handledResult = failure
            } catch (e: Throwable) {
                handledResult = Result.UnknownError(e.message ?: "Unknown error")
            }
        }
        val failure = handledResult
        // OperationCanceledError is excluded, so a cancelled frame does not close the screen.
        if (failure is Result.Failure && failure !is Result.OperationCanceledError) {
            try {
                frameHandler.setEnabled(false)
                runBlocking { closeAction.emit(failure) }
            } catch (closeFailure: Result.Failure) {
            } catch (e: Throwable) {
                Result.UnknownError(e.message ?: "Unknown error")
            }
        }
        false
    }

    init {
        // When the scanner is unavailable, none of the collectors below are started.
        if (creditCardScannerWrapper is Result.Failure) {
            viewModelScope.launch {
                closeAction.emit(creditCardScannerWrapper)
            }
        } else {
            initViewModel(creditCardScannerWrapper.getOrThrow())
        }
    }

    private fun nothingFound(result: CreditCardScanningResult) {
        incompleteResultStarted = null
        steps.value = CreditCardScanningState.Scanning(
            detectionStatus = result.detectionStatus,
            cardStatus = result.scanningStatus,
        )
    }

    /**
     * For example, with a timeout of 3000 ms, the first valid INCOMPLETE frame at t=1000 starts
     * the timer. A frame at t=3500 gives 2500, which is not over 3000, so the state stays
     * Scanning. A frame at t=4100 gives 3100, so the partial result is submitted. A nothing-found
     * frame in between restarts the timer.
     */
    private fun processIncompleteResult(result: CreditCardScanningResult) {
        val timeoutStarted = incompleteResultStarted
        if (timeoutStarted == null) {
            incompleteResultStarted = System.currentTimeMillis()
            steps.value = CreditCardScanningState.Scanning(
                detectionStatus = result.detectionStatus,
                cardStatus = result.scanningStatus,
            )
        } else if (System.currentTimeMillis() - timeoutStarted > incompleteResultTimeout) {
            // we reached the timeout, we go on and take what we have
            incompleteResultStarted = null
            submitResult(result)
        } else {
            steps.value = CreditCardScanningState.Scanning(
                detectionStatus = result.detectionStatus,
                cardStatus = result.scanningStatus,
            )
        }
    }

    /**
     * showWarning is true for any status other than SUCCESS. Here that means an INCOMPLETE result
     * submitted after the timeout.
     */
    private fun submitResult(result: CreditCardScanningResult) {
        steps.value = CreditCardScanningState.Success(
            result = result,
            showWarning = result.scanningStatus != CreditCardScanningStatus.SUCCESS,
        )
    }

    private fun initViewModel(scanner: CreditCardScanner) {
        frameHandler = CreditCardScannerFrameHandler(scanner)
        beeper.setUp()

        // Frames are processed only when the current step allows it and the intro dialog is
        // closed.
        combine(frameHandlerEnabled, showIntroDialog) { enabled, showIntro ->
            frameHandler.setEnabled(enabled && !showIntro)
        }.launchIn(viewModelScope)

        // This collector suspends during the delay, so it handles later step values only
        // afterwards. Because steps is a StateFlow, intermediate values written meanwhile are
        // conflated.
        steps.onEach {
            when (it) {
                is CreditCardScanningState.Initial, is CreditCardScanningState.Scanning -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                }

                is CreditCardScanningState.Success -> {
                    introDialogButtonEnabled.value = false
                    bitmapFrameHandler.showBitmap = true
                    frameHandlerEnabled.value = false

                    // The beep runs in its own coroutine so it does not hold up the overlay delay.
                    viewModelScope.launch { playBleepSound() }

                    val delayTime = if (it.showWarning) {
                        configuration.incompleteDataOverlay.timeout
                    } else {
                        configuration.successOverlay.timeout
                    }
                    // The delay keeps the success or incomplete-data overlay on screen for its
                    // configured timeout before moving on.
                    delay(delayTime.toLong())
                    // do not send this result, we want to continue scanning
                    if (enableContinuousScanning) {
                        // Returning to Initial lets uiSteps move back to Scanning. The frame
                        // handler is re-enabled without the result being emitted.
                        steps.value = CreditCardScanningState.Initial
                    } else {
                        submitAction.emit(it.result)
                    }
                }

                CreditCardScanningState.Error -> {
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                }
            }
        }
            .launchIn(viewModelScope)

        setupBeeper(configuration.sound, configuration.vibration.enabled)

        // The scanner configuration is applied after the frame handler and collectors are set up.
        scanner.setConfiguration(configuration.scannerConfiguration)
    }

    /**
     * The sound type selects which raw resource the beeper plays, while the enable flags come
     * separately from the sound and vibration settings.
     */
    protected fun setupBeeper(beepConfig: Sound, vibrationEnabled: Boolean) {
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> beeper.setBleepResId(io.gallero.sdk.ui_v2.common.R.raw.bleep_modern)
            SoundType.CLASSIC_BEEP -> beeper.setBleepResId(io.gallero.sdk.base.R.raw.bleep)
        }
        beeper.setBleepEnabled(beepConfig.successBeepEnabled)
        beeper.setVibrationEnabled(vibrationEnabled)
    }

    protected fun playBleepSound() {
        // A beep requested while another is still playing is dropped. The job sets beepJob back to
        // null itself when it finishes.
        if (beepJob?.isActive == true) return
        beepJob = viewModelScope.launch(dispatcher) {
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

    override fun onCleared() {
        beeper.release()
        super.onCleared()
    }

    /**
     * Removing each handler before adding it means repeated calls, for example after the camera
     * view is recreated, do not register duplicates.
     */
    fun registerFrameHandlers(camera: IGalleroCameraView) {
        camera.removeFrameHandler(bitmapFrameHandler)
        camera.addFrameHandler(bitmapFrameHandler)

        if (this::frameHandler.isInitialized) {
            camera.removeFrameHandler(frameHandler)
            camera.addFrameHandler(frameHandler)

            frameHandler.removeResultHandler(frameResultHandler)
            frameHandler.addResultHandler(frameResultHandler)
        }
    }

    /**
     * Back first closes an open intro dialog. Only when no dialog is open does it report a user
     * cancellation through closeAction.
     */
    fun onBackPressed() {
        if (showIntroDialog.value) {
            showIntroDialog.value = false
        } else {
            viewModelScope.launch {
                val error = Result.OperationCanceledError("Canceled by user")
                closeAction.emit(error)
            }
        }
    }
}
