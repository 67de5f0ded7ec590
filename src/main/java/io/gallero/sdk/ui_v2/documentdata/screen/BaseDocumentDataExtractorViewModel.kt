/*
 * A view model for a camera screen that reads data from a document. It turns each frame's
 * extraction result into a DocumentExtractionState and builds UI flows from that state. Frame
 * results reach frameResultHandler once registerFrameHandlers attaches it, and are routed to
 * submitResult, nothingFound or processAccumulationResult, which write steps. A collector started
 * in initViewModel reacts to each new state by toggling the frame handler, the bitmap display, the
 * intro button and both timers. The outcome leaves through closeAction (failures and user cancels)
 * or submitAction (a result, unless continuous scanning restarts the cycle). If construction gets
 * a failed extractor, only closeAction fires and frameHandler is never initialized.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.sdk.documentdata.DocumentDataExtractionResult
import io.gallero.sdk.documentdata.DocumentDataExtractionStatus
import io.gallero.sdk.documentdata.DocumentDataExtractor
import io.gallero.sdk.documentdata.DocumentDataExtractorFrameHandler
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.animation.CustomBitmapFrameHandler
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Subclasses provide the concrete screen, and the camera base class gets its starting values from
 * cameraConfiguration, with the snap animation forced off.
 */
@Suppress("TooGenericExceptionCaught")
abstract class BaseDocumentDataExtractorViewModel(
    val configuration: DocumentDataExtractorScreenConfiguration,
    nativeConfiguration: DocumentDataExtractorNativeConfiguration,
    documentDataExtractorWrapper: Result<DocumentDataExtractor>,
    cameraConfiguration: CameraConfiguration = configuration.cameraConfiguration,
    internal val dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    private val beeper: SoundController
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
    lateinit var documentDataExtractor: DocumentDataExtractor

    /**
     * replay = 1 keeps the last close request, so a failure emitted from init before the UI starts
     * collecting still reaches a subscriber that arrives later.
     */
    val closeAction = MutableSharedFlow<Result.Failure>(replay = 1)
    /**
     * There is no replay, so emit suspends for current collectors, and a result emitted while
     * nobody collects is not kept.
     */
    val submitAction = MutableSharedFlow<DocumentDataExtractionResult>()
    val showIntroDialog = MutableStateFlow(false)
    /**
     * This is false in every error state and on success, so the intro button only works while the
     * screen is idle or scanning.
     */
    val introDialogButtonEnabled = MutableStateFlow(false)
    val aspectRatio = configuration.viewFinder.aspectRatio

    /**
     * Both timeouts are in milliseconds, because they are compared against differences of
     * System.currentTimeMillis readings.
     */
    private val accumulationTimeout: Long = configuration.accumulationTimeout
    private val noDocumentFoundTimeout: Long = configuration.noDocumentFoundTimeout
    /**
     * steps is the only writable state, and the UI reads it through uiSteps.
     */
    private val steps = MutableStateFlow<DocumentExtractionState>(DocumentExtractionState.Initial)
    val uiSteps: StateFlow<DocumentExtractionState> = steps.combine(
        previewEnabled
    ) { state, previewEnabled ->
        if (!previewEnabled) {
            // Writing Initial back into steps while the preview is off means that, when the
            // preview returns, the collector below runs the Initial branch again and the cycle
            // starts over. Writing an equal value to a StateFlow does not emit again.
            steps.value = DocumentExtractionState.Initial
            DocumentExtractionState.Initial
        } else {
            state
        }
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        DocumentExtractionState.Initial
    )

    /**
     * A non-null value means an error dialog is showing, and onBackPressed relies on that.
     */
    val alertDialog: StateFlow<GalleroDialogHandler?> = uiSteps
        .map { state ->
            when (state) {
                DocumentExtractionState.ErrorNoDocument -> scanningNoDocumentDialog()
                DocumentExtractionState.ErrorUnacceptable -> unacceptableDataDialog()
                DocumentExtractionState.ErrorUnknown -> unsupportedDataDialog()
                DocumentExtractionState.ErrorTooLong -> scanningTooLongDialog()
                else -> null
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The polygon is drawn only while scanning, and never on top of the intro dialog.
     */
    val showScanningPolygon: StateFlow<Boolean> = uiSteps
        .combine(showIntroDialog) { state, introShown ->
            state is DocumentExtractionState.Scanning && !introShown
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Holds the beep in progress, so that playBleepSound can skip overlapping requests.
     */
    var beepJob: Job? = null

    private val _bitmap: MutableStateFlow<Bitmap?> = MutableStateFlow(null)
    val bitmap: StateFlow<Bitmap?> = _bitmap
    /**
     * Camera frames go into _bitmap through this handler, and showBitmap is switched on in error
     * and success states and off while scanning.
     */
    private val bitmapFrameHandler = CustomBitmapFrameHandler(flow = _bitmap)

    /**
     * Requested by the state collector. It is combined with showIntroDialog before it reaches
     * frameHandler.
     */
    private val frameHandlerEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Assigned only by initViewModel, which is why registerFrameHandlers checks isInitialized.
     */
    lateinit var frameHandler: DocumentDataExtractorFrameHandler

    /**
     * When set, a success goes back to Initial after the overlay timeout instead of emitting on
     * submitAction.
     */
    private val enableContinuousScanning = nativeConfiguration.enableContinuousScanning

    // region Time control fields
    internal var accumulationTimerStarted: Long? = null
    /**
     * Both timers hold a System.currentTimeMillis start time or null. nothingFound and
     * processAccumulationResult each clear the other's timer, and error, Success and Initial
     * states clear both.
     */
    internal var documentNotFoundTimerStarted: Long? = null

    // endregion
    init {
        // A failed extractor skips all setup and only asks the screen to close. Any other result
        // is unwrapped with getOrThrow.
        when (documentDataExtractorWrapper) {
            is Result.Failure -> viewModelScope.launch {
                closeAction.emit(documentDataExtractorWrapper)
            }
            else -> initViewModel(documentDataExtractorWrapper.getOrThrow())
        }
    }

    private fun initViewModel(documentDataExtractor: DocumentDataExtractor) {
        frameHandler = DocumentDataExtractorFrameHandler(documentDataExtractor)
        beeper.setUp()
        // combine reruns on a change to either flag, so the intro dialog pauses frame processing
        // even while the state asks for it.
        frameHandlerEnabled.combine(showIntroDialog) { frameHandlerEnabled, showIntroDialog ->
            frameHandler.setEnabled(frameHandlerEnabled && !showIntroDialog)
        }.launchIn(viewModelScope)

        // This collector runs states one at a time. Because steps is a StateFlow it is conflated,
        // so while the Success branch is suspended in delay, any states written in between are
        // seen only as the latest one.
        steps.onEach { state ->
            when (state) {
                DocumentExtractionState.Initial -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                    accumulationTimerStarted = null
                    documentNotFoundTimerStarted = null
                    // onInitialStep may move straight on to Scanning, which this same collector
                    // then handles.
                    onInitialStep()
                }

                is DocumentExtractionState.Scanning -> {
                    introDialogButtonEnabled.value = true
                    bitmapFrameHandler.showBitmap = false
                    frameHandlerEnabled.value = true
                }

                // Each error state freezes processing and clears both timers. The matching dialog
                // from alertDialog decides whether to retry or close.
                DocumentExtractionState.ErrorNoDocument -> {
                    bitmapFrameHandler.showBitmap = true
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                    accumulationTimerStarted = null
                    documentNotFoundTimerStarted = null
                }

                DocumentExtractionState.ErrorUnacceptable -> {
                    bitmapFrameHandler.showBitmap = true
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                    accumulationTimerStarted = null
                    documentNotFoundTimerStarted = null
                }

                DocumentExtractionState.ErrorUnknown -> {
                    bitmapFrameHandler.showBitmap = true
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                    accumulationTimerStarted = null
                    documentNotFoundTimerStarted = null
                }

                DocumentExtractionState.ErrorTooLong -> {
                    bitmapFrameHandler.showBitmap = true
                    introDialogButtonEnabled.value = false
                    frameHandlerEnabled.value = false
                    accumulationTimerStarted = null
                    documentNotFoundTimerStarted = null
                }

                is DocumentExtractionState.Success -> {
                    accumulationTimerStarted = null
                    documentNotFoundTimerStarted = null
                    introDialogButtonEnabled.value = false
                    bitmapFrameHandler.showBitmap = true
                    frameHandlerEnabled.value = false
                    // The beep is launched separately, so the overlay delay does not wait for the
                    // sound to finish.
                    viewModelScope.launch {
                        playBleepSound()
                    }
                    // The overlay timeout is converted to Long milliseconds for delay. A cycle
                    // that completes normally leaves this branch only after the timeout.
                    delay(configuration.successOverlay.timeout.toLong())
                    if (enableContinuousScanning) {
                        steps.value = DocumentExtractionState.Initial
                    } else {
                        submitAction.emit(state.result)
                    }
                }
            }
        }.launchIn(viewModelScope)

        setupBeeper(configuration.sound, configuration.vibration.enabled)

        // The scanner configuration is applied after the collectors are set up. A failure closes
        // the screen, but a cancellation is not reported.
        when (val result = documentDataExtractor.setConfiguration(
            configuration.scannerConfiguration
        )) {
            is Result.Failure -> {
                if (result !is Result.OperationCanceledError) {
                    viewModelScope.launch {
                        closeAction.emit(result)
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * The intro is shown automatically at most once, guarded by userGuidanceShown. Otherwise
     * scanning starts as if nothing had been detected yet.
     */
    private fun onInitialStep() {
        if (!userGuidanceShown && configuration.introScreen.showAutomatically) {
            showIntroDialog.value = true
            userGuidanceShown = true
        } else {
            steps.value = DocumentExtractionState.Scanning(
                DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
                DocumentDataExtractionStatus.ERROR_NOTHING_FOUND
            )
        }
    }

    // region Dialog handlers
    internal suspend fun unsupportedDataDialog() = GalleroDialogHandler(
        payload = configuration.unsupportedDocumentAlertDialog,
        shouldLock = false,
        cancelButtonClick = {
            accumulationTimerStarted = null
            steps.value = DocumentExtractionState.Initial
        },
        okButtonClick = {
            viewModelScope.launch {
                // Every dialog follows the same rule: OK closes the screen as a user cancel, and
                // cancel restarts from Initial. This cancel button also clears
                // accumulationTimerStarted, which the Initial branch clears as well.
                closeAction.emit(Result.OperationCanceledError("Canceled by user"))
            }
        }
    )

    /**
     * Shown for ErrorUnacceptable.
     */
    internal suspend fun unacceptableDataDialog() = GalleroDialogHandler(
        payload = configuration.cantProcessDocumentAlertDialog,
        shouldLock = false,
        cancelButtonClick = {
            steps.value = DocumentExtractionState.Initial
        },
        okButtonClick = {
            viewModelScope.launch {
                closeAction.emit(Result.OperationCanceledError("Canceled by user"))
            }
        }
    )

    /**
     * Shown for ErrorTooLong, which is reached when accumulation outlasts accumulationTimeout.
     */
    internal suspend fun scanningTooLongDialog() = GalleroDialogHandler(
        payload = configuration.scanningTooLongAlertDialog,
        shouldLock = false,
        cancelButtonClick = {
            steps.value = DocumentExtractionState.Initial
        },
        okButtonClick = {
            viewModelScope.launch {
                closeAction.emit(Result.OperationCanceledError("Canceled by user"))
            }
        }
    )

    /**
     * Shown for ErrorNoDocument, which is reached when nothing is found for longer than
     * noDocumentFoundTimeout.
     */
    internal suspend fun scanningNoDocumentDialog() = GalleroDialogHandler(
        payload = configuration.noDocumentDetectedAlertDialog,
        shouldLock = false,
        cancelButtonClick = {
            steps.value = DocumentExtractionState.Initial
        },
        okButtonClick = {
            viewModelScope.launch {
                closeAction.emit(Result.OperationCanceledError("Canceled by user"))
            }
        }
    )
    // endregion

    internal suspend fun nothingFound(result: DocumentDataExtractionResult) {
        // An empty frame ends any accumulation run, so the accumulation timer restarts on the next
        // partial result.
        accumulationTimerStarted = null
        val timeoutStarted = documentNotFoundTimerStarted
        // The first empty frame starts the timer and keeps showing Scanning.
        if (timeoutStarted == null) {
            documentNotFoundTimerStarted = System.currentTimeMillis()
            steps.value = DocumentExtractionState.Scanning(
                result.documentDetectionResult.status,
                result.status
            )
        } else {
            // Worked example, with a timeout of 5000 and the timer started at 1000: a frame at
            // 6000 gives 5000 <= 5000 and stays Scanning, while a frame at 6001 falls through to
            // an error state.
            if ((System.currentTimeMillis() - timeoutStarted) <= noDocumentFoundTimeout) {
                steps.value = DocumentExtractionState.Scanning(
                    result.documentDetectionResult.status,
                    result.status
                )
            } else {
                // When reached from frameResultHandler, the status is ERROR_NOTHING_FOUND, so this
                // ends in ErrorNoDocument.
                when (result.status) {
                    DocumentDataExtractionStatus.ERROR_UNKNOWN_DOCUMENT ->
                        steps.value = DocumentExtractionState.ErrorUnknown
                    DocumentDataExtractionStatus.ERROR_UNACCEPTABLE_DOCUMENT ->
                        steps.value = DocumentExtractionState.ErrorUnacceptable
                    else -> steps.value = DocumentExtractionState.ErrorNoDocument
                }
            }
        }
    }

    /**
     * Handles every status except OK and ERROR_NOTHING_FOUND, meaning partial or unaccepted
     * results are kept scanning until accumulationTimeout runs out.
     */
    internal suspend fun processAccumulationResult(result: DocumentDataExtractionResult) {
        // Getting a partial result means something was found, so the no-document timer is cleared.
        documentNotFoundTimerStarted = null
        val timeoutStarted = accumulationTimerStarted
        if (timeoutStarted == null) {
            accumulationTimerStarted = System.currentTimeMillis()
            steps.value = DocumentExtractionState.Scanning(
                result.documentDetectionResult.status,
                result.status
            )
            return
        } else {
            // Same inclusive check as nothingFound: with accumulationTimeout 3000 and a start at
            // 0, a frame at 3000 still scans and a frame at 3001 ends in an error.
            if ((System.currentTimeMillis() - timeoutStarted) <= accumulationTimeout) {
                steps.value = DocumentExtractionState.Scanning(
                    result.documentDetectionResult.status,
                    result.status
                )
            } else {
                // On timeout, a document that is unknown or unacceptable gets its own dialog, and
                // any other status counts as taking too long.
                when (result.status) {
                    DocumentDataExtractionStatus.ERROR_UNKNOWN_DOCUMENT ->
                        steps.value = DocumentExtractionState.ErrorUnknown
                    DocumentDataExtractionStatus.ERROR_UNACCEPTABLE_DOCUMENT ->
                        steps.value = DocumentExtractionState.ErrorUnacceptable
                    else -> steps.value = DocumentExtractionState.ErrorTooLong
                }
            }
        }
    }

    /**
     * Only records Success. The collector does the beep, the delay and the submit or restart.
     */
    internal suspend fun submitResult(result: DocumentDataExtractionResult) {
        steps.value = DocumentExtractionState.Success(result)
    }

    /**
     * Chooses the beep resource from the sound type and passes the enable flags to the beeper.
     */
    protected fun setupBeeper(beepConfig: Sound, vibrationEnabled: Boolean) {
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> {
                beeper.bleepResId = io.gallero.sdk.ui_v2.common.R.raw.bleep_modern
            }

            SoundType.CLASSIC_BEEP -> {
                beeper.bleepResId = io.gallero.sdk.base.R.raw.bleep
            }
        }

        beeper.bleepEnabled = beepConfig.successBeepEnabled
        beeper.vibrationEnabled = vibrationEnabled
    }

    internal suspend fun playBleepSound() {
        beepJob?.let {
            // A beep that is still playing makes any new request a no-op.
            if (it.isActive) return
        }
        // Runs on the injected dispatcher, and the job clears its own reference when the sound
        // call returns.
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

    /**
     * The beeper is released before the base class clears its own state.
     */
    override fun onCleared() {
        beeper.release()
        super.onCleared()
    }

    /**
     * Each handler is removed and then added again, so repeated calls re-register it instead of
     * depending on whether it is already attached.
     */
    fun registerFrameHandlers(camera: IGalleroCameraView) {
        camera.run {
            removeFrameHandler(bitmapFrameHandler)
            addFrameHandler(bitmapFrameHandler)

            // Skipped when the extractor failed at construction, because frameHandler was never
            // assigned.
            if (::frameHandler.isInitialized) {
                removeFrameHandler(this@BaseDocumentDataExtractorViewModel.frameHandler)
                addFrameHandler(this@BaseDocumentDataExtractorViewModel.frameHandler)
                this@BaseDocumentDataExtractorViewModel.frameHandler.removeResultHandler(
                    frameResultHandler
                )
                this@BaseDocumentDataExtractorViewModel.frameHandler.addResultHandler(
                    frameResultHandler
                )
            }
        }
    }

    /**
     * Called for each processed frame. runBlocking connects this callback to the suspend state
     * functions, and the handler always returns false.
     */
    private val frameResultHandler = DocumentDataExtractorFrameHandler.ResultHandler { result, _ ->
        // A failure while handling a successful frame is turned into an unknown error
        val checkedResult = if (result is Result.Success) {
            // The status picks the path: OK submits, ERROR_NOTHING_FOUND runs the no-document
            // timer, and any other status accumulates.
            try {
                val data = result.data
                runBlocking {
                    when (data.status) {
                        DocumentDataExtractionStatus.OK -> submitResult(data)
                        DocumentDataExtractionStatus.ERROR_NOTHING_FOUND -> nothingFound(data)
                        else -> processAccumulationResult(data)
                    }
                }
                result
            } catch (failure: Result.Failure) {
                result
            } catch (e: Throwable) {
                // Any other throwable becomes UnknownError, which the check below turns into a
                // close.
                Result.UnknownError(e.message ?: "Unknown error")
            }
        } else {
            result
        }
        // A failure other than a user cancel stops frame processing and sends it to closeAction,
        // and a cancel is dropped here.
        if (checkedResult is Result.Failure && checkedResult !is Result.OperationCanceledError) {
            try {
                frameHandler.setEnabled(false)
                runBlocking {
                    closeAction.emit(checkedResult)
                }
            } catch (e: Throwable) {
                // errors while reporting a failure are ignored
            }
        }
        false
    }

    /**
     * Back first dismisses the intro, then an open error dialog by restarting at Initial, and only
     * then closes the screen as a user cancel.
     */
    fun onBackPressed() {
        when {
            showIntroDialog.value -> showIntroDialog.value = false
            alertDialog.value != null -> steps.value = DocumentExtractionState.Initial
            else -> viewModelScope.launch {
                closeAction.emit(Result.OperationCanceledError("Canceled by user"))
            }
        }
    }
}
