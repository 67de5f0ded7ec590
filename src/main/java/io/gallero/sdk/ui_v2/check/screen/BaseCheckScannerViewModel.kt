/*
 * Runs the camera screen for scanning checks as a state machine held in `steps`. Live frame
 * results from the check frame handler go to `processResult`, `nothingFound` or
 * `processIncompleteResult`, which move between scanning, capture and error states. The collector
 * in `initViewModel` turns each state into side effects: frame handler on or off, auto-snap on or
 * off, bitmap overlay and success beep. When high-resolution capture is on, a steady frame
 * triggers a snap, and `onPictureTaken` runs the scanner again on the full picture before success.
 * The UI reads the derived flows and is closed through `closeAction` or given a result through
 * `submitAction`.
 */
package io.gallero.sdk.ui_v2.check.screen

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.autosnapping.IShakeAutoSnappingPredicate
import io.gallero.sdk.check.CheckDocumentDetectionMode
import io.gallero.sdk.check.CheckMagneticInkStripScanningStatus
import io.gallero.sdk.check.CheckScanner
import io.gallero.sdk.check.CheckScannerFrameHandler
import io.gallero.sdk.check.CheckScanningResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.animation.CustomBitmapFrameHandler
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The camera base class gets its settings from `cameraConfiguration`, which defaults to the screen
 * configuration's camera block. Snap animation is forced off. If `scannerWrapper` is a failure,
 * the view model only emits it on `closeAction` and never starts scanning.
 */
abstract class BaseCheckScannerViewModel(
    val configuration: CheckScannerScreenConfiguration,
    nativeConfiguration: CheckNativeConfiguration,
    private val scannerWrapper: Result<CheckScanner>,
    cameraConfiguration: CameraConfiguration = configuration.cameraConfiguration,
    internal val backgroundDispatcher: CoroutineContext,
    flashAvailable: Boolean,
    private val beeper: SoundController,
    private val shakePredicate: IShakeAutoSnappingPredicate,
) : GalleroComposeCameraViewModel(
    initialCameraModule = cameraConfiguration.cameraModule,
    initialZoomSteps = cameraConfiguration.zoomSteps,
    defaultZoomFactor = cameraConfiguration.defaultZoomFactor,
    initialTorchEnabled = cameraConfiguration.flashEnabled,
    initialMinFocusDistanceLock = cameraConfiguration.minFocusDistanceLock,
    initialTouchToFocusEnabled = cameraConfiguration.touchToFocusEnabled,
    initialPinchToZoomEnabled = cameraConfiguration.pinchToZoomEnabled,
    initialSnapAnimationEnabled = false, // will control manually
    initialOrientationLockMode = cameraConfiguration.orientationLockMode,
    initialCameraPreviewMode = cameraConfiguration.cameraPreviewMode,
    initialCameraPreviewAspectRatio = cameraConfiguration.cameraPreviewAspectRatio,
    flashAvailable = flashAvailable,
    initialFpsLimit = cameraConfiguration.fpsLimit,
    initialLiveScannerResolution = cameraConfiguration.cameraLiveScannerResolution,
) {

    /**
     * States of the scanning flow. Only `Scanning` and `Capturing` carry live data, and only
     * `Success` carries the final result.
     */
    sealed interface CheckScanningState {
        data object Initial : CheckScanningState {
            override fun toString() = "Initial"
        }

        /**
         * Holds the latest document and strip statuses so the UI can guide the user while frames
         * keep arriving.
         */
        data class Scanning(
            val detectionStatus: DocumentDetectionStatus,
            val cardStatus: CheckMagneticInkStripScanningStatus,
        ) : CheckScanningState

        /**
         * Keeps the live result that triggered a snap while the high-resolution picture is still
         * pending.
         */
        data class Capturing(
            val result: CheckScanningResult
        ) : CheckScanningState

        data object Processing : CheckScanningState {
            override fun toString() = "Processing"
        }

        data object ErrorLicense : CheckScanningState {
            override fun toString() = "ErrorLicense"
        }

        data object ErrorCheck : CheckScanningState {
            override fun toString() = "ErrorCheck"
        }

        data object ErrorNoDocumentImage : CheckScanningState {
            override fun toString() = "ErrorNoDocumentImage"
        }

        /**
         * Not a data class, so equality is by identity. Every new `Success` counts as a state
         * change for `steps`, even when it holds an equal result.
         */
        class Success(val result: CheckScanningResult) : CheckScanningState
    }

    /**
     * Assigned only in `initViewModel`, that is, only when `scannerWrapper` succeeded.
     */
    lateinit var checkScanner: CheckScanner
    var frameHandler: CheckScannerFrameHandler? = null

    /**
     * `replay = 1` keeps a failure emitted from `init`, before any UI collector exists, so it is
     * still delivered later. `submitAction` has no replay, so a result emitted while nothing
     * collects is not kept.
     */
    val closeAction = MutableSharedFlow<Result.Failure>(replay = 1)
    val submitAction = MutableSharedFlow<CheckScanningResult>()

    private val _showIntroDialog = MutableStateFlow(false)
    val showIntroDialog = _showIntroDialog
    val introDialogButtonEnabled = MutableStateFlow(false)

    val aspectRatio = configuration.viewFinder.aspectRatio
    val captureHighResolutionImage = configuration.captureHighResolutionImage
    /**
     * Both timeouts are in milliseconds and are compared against differences of
     * `System.currentTimeMillis()`.
     */
    private val incompleteResultTimeout: Long = configuration.accumulationTimeout
    private val noDocumentTimeout: Long = configuration.noCheckFoundTimeout

    private val steps = MutableStateFlow<CheckScanningState>(CheckScanningState.Initial)
    /**
     * While the preview is disabled the UI sees `Initial`, and `steps` is also reset to `Initial`.
     * When the preview comes back, the flow restarts through `onInitialStep` rather than resuming
     * a stale scan or error.
     */
    val uiSteps = combine(steps, previewEnabled) { state, previewEnabled ->
        if (previewEnabled) state
        else CheckScanningState.Initial.also { steps.value = it }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, CheckScanningState.Initial)

    /**
     * At most one picture-processing job runs at a time; `onPictureTaken` cancels the previous
     * one.
     */
    private var savingJob: Job? = null
    var beepJob: Job? = null

    // if there is no snap ready document for more then .accumulationTimeout ms,
    // we stop looking for incomplete results
    internal var accumulationTimeoutStarted: Long? = null

    // if there is no document found for a timeout, it will show alert dialog as Failed
    private var noDocumentResultStarted: Long? = null

    /**
     * `map` takes a suspend transform, so the suspend dialog builders can be called here.
     * `ErrorLicense` maps to null, so it gets no dialog from this flow.
     */
    val alertDialog = uiSteps.map { step ->
        when (step) {
            CheckScanningState.ErrorCheck -> noCheckDetectedAlert()
            CheckScanningState.ErrorNoDocumentImage -> imageNotGoodAlertDialog()
            else -> null
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The check outline layout is shown only before a result or error exists.
     */
    val showCardLayout = uiSteps.map { step ->
        step is CheckScanningState.Initial || step is CheckScanningState.Scanning
    }.stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val showScanningPolygon = uiSteps.map { step ->
        step is CheckScanningState.Scanning
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val bitmap: MutableStateFlow<Bitmap?> = MutableStateFlow(null)
    /**
     * `showBitmap` is switched on for success and error states and off for `Initial` and
     * `Scanning`.
     */
    private val bitmapFrameHandler = CustomBitmapFrameHandler(bitmap)
    /**
     * The desired state of the scanner frame handler. The combine in `initViewModel` still keeps
     * it off while the intro dialog is open.
     */
    private val frameHandlerEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * When true, a success returns to `Initial` after the overlay delay instead of emitting on
     * `submitAction`.
     */
    private val enableContinuousScanning: Boolean = nativeConfiguration.enableContinuousScanning

    /**
     * Called for each analysed frame and bridges into the suspend state logic with `runBlocking`.
     * A successful read is routed by strip status: full success, nothing found, or partial. A
     * `Result.Failure` thrown while handling is swallowed, so the frame counts as handled. Any
     * other throwable becomes `UnknownError` and closes the screen.
     */
    private val frameResultHandler = CheckScannerFrameHandler.ResultHandler { result, _ ->
        var handledResult = result
        if (handledResult is Result.Success) {
            try {
                val data = handledResult.data
                runBlocking {
                    when (data.status) {
                        CheckMagneticInkStripScanningStatus.SUCCESS -> processResult(data)
                        CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND -> nothingFound(data)
                        else -> processIncompleteResult(data)
                    }
                }
            } catch (failure: Result.Failure) {
            } catch (e: Throwable) {
                handledResult = Result.UnknownError(e.message ?: "Unknown error")
            }
        }
        // Scanner failures and handling errors land here. Cancellation is ignored; any other
        // failure stops frame analysis and closes the screen with that failure.
        val failure = handledResult
        // for stopped recognition, nothing to do here
        if (failure is Result.Failure && failure !is Result.OperationCanceledError) {
            try {
                frameHandler?.setEnabled(false)
                runBlocking {
                    closeAction.emit(failure)
                }
            } catch (e: Throwable) {
            }
        }
        return@ResultHandler false
    }

    init {
        // Emitting from a coroutine is enough here, because `closeAction` replays the failure to a
        // collector that subscribes later.
        if (scannerWrapper is Result.Failure) {
            viewModelScope.launch {
                closeAction.emit(scannerWrapper)
            }
        } else {
            initViewModel(scannerWrapper)
        }
    }

    /**
     * `checkScanner` and `frameHandler` are assigned before the flows below start, because their
     * collectors and the frame result handler use them.
     */
    private fun initViewModel(checkScannerWrapper: Result<out CheckScanner>): Unit =
        with(checkScannerWrapper.getOrThrow()) {
            checkScanner = this
            frameHandler = CheckScannerFrameHandler(this)
            beeper.setUp()

            // handle enabledness on the camera frame handler
            combine(
                frameHandlerEnabled,
                showIntroDialog
            ) { frameHandlerEnabled, showIntroDialog ->
                frameHandler?.setEnabled(frameHandlerEnabled && !showIntroDialog)
            }.launchIn(viewModelScope)

            // handle different steps
            steps.onEach { newStep ->
                // handle current step
                when (newStep) {
                    // initial: enabled, not ready
                    CheckScanningState.Initial -> {
                        bitmapFrameHandler.showBitmap = false
                        introDialogButtonEnabled.value = true
                        frameHandlerEnabled.value = true
                        shakePredicate.setEnabled(false) // don't auto snap

                        onInitialStep()
                    }
                    // scanning: enabled
                    is CheckScanningState.Scanning -> {
                        bitmapFrameHandler.showBitmap = false
                        introDialogButtonEnabled.value = true
                        frameHandlerEnabled.value = true
                        shakePredicate.setEnabled(true) // enable auto snap
                    }
                    // capturing: disabled, was processing successfully
                    is CheckScanningState.Capturing -> {
                        noDocumentResultStarted = null
                        accumulationTimeoutStarted = null
                        introDialogButtonEnabled.value = false
                        frameHandlerEnabled.value = false
                        shakePredicate.setEnabled(true) // enable auto snap
                    }
                    // processing: disabled
                    CheckScanningState.Processing -> {
                        noDocumentResultStarted = null
                        accumulationTimeoutStarted = null
                        introDialogButtonEnabled.value = false
                        frameHandlerEnabled.value = false
                        shakePredicate.setEnabled(false) // don't auto snap
                    }
                    // success: disabled, bitmap enabled
                    is CheckScanningState.Success -> {
                        shakePredicate.setEnabled(false) // don't auto snap
                        noDocumentResultStarted = null
                        accumulationTimeoutStarted = null
                        bitmapFrameHandler.showBitmap = true
                        introDialogButtonEnabled.value = false
                        frameHandlerEnabled.value = false
                        viewModelScope.launch {
                            playBleepSound()
                        }
                        // wait for the delay
                        val delayTimeout = configuration.successOverlay.timeout
                        // The overlay timeout is in milliseconds. The beep runs in its own
                        // coroutine, so it does not delay this wait.
                        delay(delayTimeout.toLong())
                        // continue the flow on submit action
                        if (enableContinuousScanning) {
                            // if continuous scanning is enabled, go to initial state
                            steps.value = CheckScanningState.Initial
                        } else {
                            // or submit the result
                            submitAction.emit(newStep.result)
                        }

                    }

                    // error: disabled, bitmap enabled, modal dialog
                    is CheckScanningState.ErrorLicense -> {
                        bitmapFrameHandler.showBitmap = true
                        introDialogButtonEnabled.value = false
                        frameHandlerEnabled.value = false
                        // reset internal counters
                        noDocumentResultStarted = null
                        accumulationTimeoutStarted = null
                        shakePredicate.setEnabled(false) // don't auto snap
                    }

                    // error: disabled, bitmap enabled, modal dialog
                    is CheckScanningState.ErrorCheck -> {
                        bitmapFrameHandler.showBitmap = true
                        introDialogButtonEnabled.value = false
                        frameHandlerEnabled.value = false
                        // reset internal counters
                        noDocumentResultStarted = null
                        shakePredicate.setEnabled(false) // don't auto snap
                        accumulationTimeoutStarted = null
                    }

                    // error: disabled, bitmap enabled, modal dialog
                    is CheckScanningState.ErrorNoDocumentImage -> {
                        bitmapFrameHandler.showBitmap = true
                        introDialogButtonEnabled.value = false
                        frameHandlerEnabled.value = false
                        // reset internal counters
                        noDocumentResultStarted = null
                        shakePredicate.setEnabled(false) // don't auto snap
                        accumulationTimeoutStarted = null
                    }
                }
            }.launchIn(viewModelScope)

            setupBeeper(configuration.sound, configuration.vibration.enabled)

            // update native scanner configuration here
            if (captureHighResolutionImage)
               // Inside `with`, this calls the scanner's own `setConfiguration`. In
               // high-resolution mode the live scanner keeps its current settings but switches to
               // detect-and-crop. Otherwise it gets the screen's scanner configuration.
               setConfiguration(
                checkScanner.copyCurrentConfiguration()!!.copy(
                    documentDetectionMode = CheckDocumentDetectionMode.DETECT_AND_CROP_DOCUMENT
                )
            )
            else
                setConfiguration(configuration.scannerConfiguration)

        }

    /**
     * The intro is shown at most once while `userGuidanceShown` stays true. While it is open,
     * `steps` stays `Initial` and frame analysis is paused. After it is dismissed, the next frame
     * result moves the flow to `Scanning`.
     */
    private fun onInitialStep() {
        if (!userGuidanceShown && configuration.introScreen.showAutomatically) {
            // if we haven't shown the intro screen, let's intro now
            _showIntroDialog.value = true
            userGuidanceShown = true
        } else {
            // otherwise, we are scanning
            steps.value = CheckScanningState.Scanning(
                DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
                CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND,
            )
        }
    }

    /**
     * A failed read cancels any partial-result timer, then measures how long nothing has been
     * found. Example with `noDocumentTimeout` = 5000: the first empty frame at t=1000 starts the
     * timer. At t=6000 (5000 elapsed, `<=` holds) the flow is still `Scanning`. At t=6001 it
     * becomes `ErrorCheck` and the timer is cleared.
     */
    internal suspend fun nothingFound(result: CheckScanningResult) {
        accumulationTimeoutStarted = null // reset the accumulation timeout if reading failed
        // do we have a no-document timeout flow started?
        val timeoutStarted = noDocumentResultStarted
        if (timeoutStarted == null) {
            // if not -> let's schedule a timeout now
            noDocumentResultStarted = System.currentTimeMillis()
            // and show the status to the user
            steps.value = CheckScanningState.Scanning(
                result.documentDetectionResult?.status ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
                result.status,
            )
            // otherwise -> if the time passed is still less than timeout, we might just still be searching
        } else if (System.currentTimeMillis() - timeoutStarted <= noDocumentTimeout) {
            // show the status to the user
            steps.value = CheckScanningState.Scanning(
                result.documentDetectionResult?.status ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
                result.status,
            )
            // or give up
        } else {
            // we haven't found anything and reached the timeout
            noDocumentResultStarted = null // reset the no-document since we are erroring
            steps.value = CheckScanningState.ErrorCheck
        }
    }

    /**
     * Same timing scheme for partial reads, measured with `incompleteResultTimeout`. Example with
     * a timeout of 3000 and a start at t=0: a partial frame at t=3000 keeps `Scanning`, and one at
     * t=3001 gives `ErrorCheck`. This timer is also cleared when a read fails in `nothingFound` or
     * when the flow leaves scanning.
     */
    internal fun processIncompleteResult(result: CheckScanningResult) {
            val timeoutStarted = accumulationTimeoutStarted
        if (timeoutStarted == null) {

            // if not -> let's schedule a timeout now
            accumulationTimeoutStarted = System.currentTimeMillis()
            // and show the status to the user
            steps.value = CheckScanningState.Scanning(
                result.documentDetectionResult?.status ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
                result.status,
            )
        } else if (System.currentTimeMillis() - timeoutStarted <= incompleteResultTimeout) {
            // show the status to the user
            steps.value = CheckScanningState.Scanning(
                result.documentDetectionResult?.status ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
                result.status,
            )
        } else {
            // we haven't found anything and reached the timeout
            accumulationTimeoutStarted = null // reset the accumulation timeout since we are erroring
            steps.value = CheckScanningState.ErrorCheck
        }
    }

    /**
     * The crop check uses the mode in the screen configuration, not the scanner's live mode. In
     * that mode, a read without a cropped image only updates the scanning status.
     */
    suspend fun processResult(result: CheckScanningResult) {
        // in crop mode, keep scanning until a cropped image is available
        if (configuration.scannerConfiguration.documentDetectionMode == CheckDocumentDetectionMode.DETECT_AND_CROP_DOCUMENT && result.croppedImage == null) {
            steps.value = CheckScanningState.Scanning(
                result.documentDetectionResult?.status ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
                result.status,
            )
            return
        }
        // if we get any result, let's do shot detection on it
        if (steps.value is CheckScanningState.Scanning) {
            if (captureHighResolutionImage) {
                // tell the shaking predicate if we can snap
                val canSnap = shakePredicate.checkState(Unit)
                if (canSnap) {
                    // trigger the snap
                    toggleSnap()
                    // then tell a user that we are capturing
                    steps.value = CheckScanningState.Capturing(result)
                }
            } else {
                submitResult(result)
            }

        }
    }

    /**
     * Cancel resets the flow to `Initial` for another attempt. OK closes the screen as a user
     * cancellation. `alertDialog` builds the handler each time the state maps to `ErrorCheck`.
     */
    internal suspend fun noCheckDetectedAlert(): GalleroDialogHandler {
        return with(configuration.noCheckDetectedAlertDialog) {
            GalleroDialogHandler(
                payload = this,
                shouldLock = false,
                cancelButtonClick = {
                    // reset accumulation timeout -> so that we give user a chance to try again
                    accumulationTimeoutStarted = null
                    // on any dialog dismission reset the flow -> so that user can try again
                    steps.value = CheckScanningState.Initial
                },
                okButtonClick = {
                    viewModelScope.launch {
                        closeAction.emit(Result.OperationCanceledError("Canceled by user"))
                    }
                }
            )
        }
    }

    /**
     * Same buttons as the no-check dialog, but with the dialog content shown when the captured
     * image had no usable document.
     */
    internal suspend fun imageNotGoodAlertDialog(): GalleroDialogHandler {
        return with(configuration.imageNotGoodAlertDialog) {
            GalleroDialogHandler(
                payload = this,
                shouldLock = false,
                cancelButtonClick = {
                    // reset accumulation timeout -> so that we give user a chance to try again
                    accumulationTimeoutStarted = null
                    // on any dialog dismission reset the flow -> so that user can try again
                    steps.value = CheckScanningState.Initial
                },
                okButtonClick = {
                    viewModelScope.launch {
                        closeAction.emit(Result.OperationCanceledError("Canceled by user"))
                    }
                }
            )
        }
    }

    /**
     * Pictures are accepted only while a snap is pending. `Processing` disables frame analysis
     * before the heavy work starts.
     */
    override fun onPictureTaken(image: ImageRef, data: CaptureInfo) {
        if (steps.value !is CheckScanningState.Capturing) return

        // Disable detection (take picture)
        steps.value = CheckScanningState.Processing

        savingJob?.cancel()

        // On the background dispatcher, the scanner is switched to detect-and-crop for this single
        // picture. Afterwards it is set back to the screen's scanner configuration.
        savingJob = viewModelScope.launch(backgroundDispatcher) {
            // first detect return mode
            checkScanner.setConfiguration(
                checkScanner.copyCurrentConfiguration()!!.copy(
                    documentDetectionMode = CheckDocumentDetectionMode.DETECT_AND_CROP_DOCUMENT
                )
            )
            var result = checkScanner.run(image)
            // after processing revert back mode
            checkScanner.setConfiguration(configuration.scannerConfiguration)

            // A license failure is checked before the general `when`, so it stops here with its
            // own state.
            if (result is Result.InvalidLicenseError) {
                steps.value = CheckScanningState.ErrorLicense
                return@launch
            }

            // Outcome mapping: a strip success with no check gives `ErrorCheck`. A missing crop or
            // a strip status other than success gives `ErrorNoDocumentImage`. Any other failure
            // result is shown as `ErrorLicense`.
            when (result) {
                is Result.Success -> result.data.run {
                    if (status == CheckMagneticInkStripScanningStatus.SUCCESS && check == null)
                        steps.value = CheckScanningState.ErrorCheck
                    else if (croppedImage == null)
                        steps.value = CheckScanningState.ErrorNoDocumentImage
                    else if (status != CheckMagneticInkStripScanningStatus.SUCCESS)
                        steps.value = CheckScanningState.ErrorNoDocumentImage
                    else
                        submitResult(this)
                }

                else -> steps.value = CheckScanningState.ErrorLicense
            }
        }
    }

    /**
     * The steps collector takes over from here: it beeps, waits, then either submits or restarts.
     */
    private fun submitResult(result: CheckScanningResult) {
        steps.value = CheckScanningState.Success(result)
    }

    /**
     * Maps the configured sound type to a raw sound resource and applies the beep and vibration
     * switches to the shared controller.
     */
    protected fun setupBeeper(beepConfig: Sound, vibrationEnabled: Boolean) {
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> beeper.bleepResId = io.gallero.sdk.ui_v2.common.R.raw.bleep_modern
            SoundType.CLASSIC_BEEP -> beeper.bleepResId = io.gallero.sdk.base.R.raw.bleep
        }
        beeper.isBleepEnabled = beepConfig.successBeepEnabled
        beeper.isVibrationEnabled = vibrationEnabled
    }

    /**
     * A beep still playing blocks a new one. The job clears `beepJob` when it finishes, so the
     * next success can beep again.
     */
    internal suspend fun playBleepSound() {
        // let's not double the sounds! makes code simpler
        if (beepJob?.isActive == true) return

        beepJob = viewModelScope.launch(backgroundDispatcher) {
            beeper.playBleepSound()
            beepJob = null
        }
    }

    /**
     * Opening the intro pauses frame analysis through the combine in `initViewModel`. Dismissing
     * it resumes analysis if the current state wants it.
     */
    fun onIntroClicked() {
        _showIntroDialog.value = true
    }

    fun onIntroDialogDismiss() {
        _showIntroDialog.value = false
    }

    /**
     * The beeper was set up in `initViewModel` and is released here along with the view model.
     */
    override fun onCleared() {
        beeper.release()
        super.onCleared()
    }

    /**
     * Removing each handler before adding it lets this be called on every camera view creation
     * without double registration. With no scanner, only the bitmap handler is attached.
     */
    fun registerFrameHandlers(camera: IGalleroCameraView) {
        camera.removeFrameHandler(bitmapFrameHandler) // avoid registering twice
        camera.addFrameHandler(bitmapFrameHandler)
        frameHandler?.run {
            camera.removeFrameHandler(this)
            camera.addFrameHandler(this)
            removeResultHandler(frameResultHandler)
            addResultHandler(frameResultHandler)
        }
    }

    /**
     * Back closes the topmost layer first: the intro dialog, then an error dialog (by restarting
     * at `Initial`), and only otherwise the screen as a user cancellation.
     */
    fun onBackPressed() {
        when {
            showIntroDialog.value -> _showIntroDialog.value = false
            alertDialog.value != null -> steps.value = CheckScanningState.Initial
            else -> viewModelScope.launch {
                closeAction.emit(Result.OperationCanceledError("Canceled by user"))
            }
        }
    }
}
