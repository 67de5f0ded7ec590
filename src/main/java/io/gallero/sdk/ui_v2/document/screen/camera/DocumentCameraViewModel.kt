/*
 * Runs the document camera screen as a state machine held in the `steps` flow, and derives the
 * flows the UI reads from it. Frames from `frameHandler` pass through `frameResultHandler`, which
 * publishes detection results and can end the guidance step. Captured photos (`onPictureTaken`)
 * and imported images (`handleImportedImages`) enter as `Saving`. The collector started in
 * `initStateMachine` then moves each page through detection, optional quality analysis, a result
 * animation and `Finalize`, before returning to `Initial`. Each step sets `frameHandlerEnabled`,
 * which `initSettings` turns into the frame handler's on/off state. Frames reach this class only
 * after `registerFrameHandlers` has been called with the camera view.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.content.ContentResolver
import android.net.Uri
import android.view.KeyEvent
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.common.mapSuccess
import io.gallero.page.PageImageSource
import io.gallero.sdk.analytics.AnalyticsEventFactory
import io.gallero.sdk.analytics.IGalleroAnalyticsTracker
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzer
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerResult
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAssessment
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.documentscanner.DocumentStraighteningParameters
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.camera.CapturePhotoQualityPrioritization
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.camera.ScreenState
import io.gallero.sdk.ui_v2.common.camera.TakePictureClickAction
import io.gallero.sdk.ui_v2.common.components.FlashClickAction
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.common.utils.dqaRotationToImageRotation
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementMode
import io.gallero.sdk.ui_v2.document.configuration.CameraScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import io.gallero.sdk.ui_v2.document.configuration.DocumentFlowAppearanceConfiguration
import io.gallero.sdk.ui_v2.document.configuration.PageSnapCheckMarkAnimation
import io.gallero.sdk.ui_v2.document.configuration.PageSnapFeedbackNone
import io.gallero.sdk.ui_v2.document.configuration.PageSnapFunnelAnimation
import io.gallero.sdk.ui_v2.document.configuration.UserGuidanceVisibility
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.preprocessImportedImage
import io.gallero.sdk.util.snap.SoundController
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Builds the shared camera base from the screen configuration: zoom steps are fixed at 1.0 and
 * 12.0, and the capture quality prioritization is carried across by a JSON round trip between the
 * two configuration types.
 */
class DocumentCameraViewModel(
    val config: CameraScreenConfiguration,
    val appearance: DocumentFlowAppearanceConfiguration,
    val keepScreenOn: Boolean,
    private val defaultFilter: ParametricFilter?,
    private val acknowledgmentMode: AcknowledgementMode,
    private val docStraighteningParams: DocumentStraighteningParameters,
    private val checkDewarperAssetsUseCase: CheckDewarperAssetsUseCase,
    internal val contentResolver: ContentResolver,
    internal val cameraSession: IDocumentCameraSession,
    val frameHandler: DocumentScannerFrameHandler?,
    private val documentScannerWrapper: Result<DocumentScanner>,
    private val documentQualityAnalyzerWrapper: Result<DocumentQualityAnalyzer>,
    flashAvailable: Boolean,
    private val ioDispatcher: CoroutineContext,
    internal val backgroundDispatcher: CoroutineContext,
    private val soundController: SoundController,
    private val analyticsTracker: IGalleroAnalyticsTracker,
) : GalleroComposeCameraViewModel(
    initialCameraModule = config.cameraConfiguration.cameraModule,
    initialZoomSteps = listOf(1.0, 12.0),
    defaultZoomFactor = config.cameraConfiguration.defaultZoomFactor,
    initialTorchEnabled = config.cameraConfiguration.flashEnabled,
    initialMinFocusDistanceLock = config.cameraConfiguration.minFocusDistanceLock,
    initialTouchToFocusEnabled = config.cameraConfiguration.touchToFocusEnabled,
    initialPinchToZoomEnabled = config.cameraConfiguration.pinchToZoomEnabled,
    initialSnapAnimationEnabled = config.captureFeedback.cameraBlinkEnabled,
    initialOrientationLockMode = appearance.orientationLockMode,
    initialCameraPreviewMode = config.cameraConfiguration.cameraPreviewMode,
    initialCameraPreviewAspectRatio = config.cameraConfiguration.cameraPreviewAspectRatio,
    flashAvailable = flashAvailable,
    initialFpsLimit = config.cameraConfiguration.fpsLimit,
    initialLiveScannerResolution = config.cameraConfiguration.cameraLiveScannerResolution,
    captureQualityPrioritization = CapturePhotoQualityPrioritization.fromJson(
        config.cameraConfiguration.captureQualityPrioritization.toJson())
) {
    // Preview of the last cropped page. `onSaveStep` sets it after closing the previous one, and
    // `finalizeAnimation` reads it for the funnel animation and then closes and clears it.
    private var croppedImagePreview: ImageRef? = null
    // Both engines are assigned only in `initViewModel`, which runs only when neither wrapper is a
    // `Failure`; on the error path they stay uninitialized.
    lateinit var documentQualityAnalyzer: DocumentQualityAnalyzer
    lateinit var documentScanner: DocumentScanner

    // The state machine sets this to true in `ShowGuidance`, `Scanning`, `ErrorLimitReached` and
    // `Error`, and to false in every other step except `Delay`, which leaves it unchanged.
    val introDialogButtonEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)
    // The state machine's wish for live frames; `initSettings` combines it with both dialog flags
    // before enabling the frame handler.
    private val frameHandlerEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)

    // Single source of truth for the screen step; every write is handled by the collector in
    // `initStateMachine`. As a `StateFlow` it ignores a write equal to the current value, and a
    // slow collector sees only the latest of several quick writes.
    private val steps: MutableStateFlow<ScanningState> = MutableStateFlow(defaultScanningState())
    // What the UI is shown as the step. While the preview is disabled or the cancel dialog is
    // open, the UI sees the default state (`Delay` or `Initial`), even though `steps` itself keeps
    // its real value.
    val uiSteps: StateFlow<ScanningState> = combine(
        steps,
        previewEnabled,
        cameraSession.showCancelDialog,
    ) { steps, previewEnabled, cancelDialog ->
        return@combine if (previewEnabled && !cancelDialog) {
            steps
        } else {
            defaultScanningState()
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, defaultScanningState())
    val pagesCount = cameraSession.pagesCountToDisplay
    val lastPreviewUriToDisplay = cameraSession.lastPreviewUriToDisplay
    // Latest live detection result. It is kept only while the step is `Scanning`, `ShowGuidance`
    // or `Capturing`, and is reset to null on `Initial`, `Finalize`, `ShowResult`, the error steps
    // and frame-handler failures.
    val scanningResultFlow: MutableStateFlow<DocumentDetectionResult?> =
        MutableStateFlow(null)
    // Has no replay and no extra buffer, so `emit` suspends until every current subscriber has
    // taken the pair. A pair emitted while nobody subscribes is dropped.
    val _arDataFlow = MutableSharedFlow<Pair<DocumentDetectionResult, FrameHandler.Frame>>(
        replay = 0,
        extraBufferCapacity = 0
    )
    val arDataFlow: SharedFlow<Pair<DocumentDetectionResult, FrameHandler.Frame>> = _arDataFlow
    // Non-null only while the step is `ShowResult`; it carries that step's preview for the snap
    // animation.
    val snapPreviewBitmap: StateFlow<PreviewBitmap?> = steps.map { (it as? ShowResult)?.previewBitmap }.stateIn(
        scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null)

    // Shows the progress indicator during the two steps that do heavy work off the main thread,
    // saving and quality analysis.
    val showProgress: StateFlow<Boolean> = steps.map { it is Saving || it is QualityAnalyze }.stateIn(
        scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = false)

    // Raw user choice for auto snapping, starting from the configuration and flipped by
    // `SnapModeClickAction`.
    private val _autoSnappingEnabled =
        MutableStateFlow(config.cameraConfiguration.autoSnappingEnabled)
    // Effective auto-snapping flag. It is forced to false in `ErrorLimitReached`, and it is what
    // `toggleSnap` and `onKeyCode` check before allowing a manual shutter.
    val autoSnappingEnabled =
        combine(
            _autoSnappingEnabled,
            steps
        ) { isAutoSnappingEnabled, step ->
            isAutoSnappingEnabled && step !is ErrorLimitReached
        }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    // The polygon is drawn only in `Scanning`, not during guidance or capture. For example, with
    // visibility `AUTO_CAPTURE_ONLY` and auto snapping switched off, the result is false even in
    // `Scanning`.
    val drawPolygon = combine(
        _autoSnappingEnabled,
        steps
    ) { isAutoSnappingEnabled, step ->
        return@combine step is Scanning && when (config.polygon.visibility) {
            UserGuidanceVisibility.ENABLED -> true
            UserGuidanceVisibility.DISABLED -> false
            UserGuidanceVisibility.AUTO_CAPTURE_ONLY -> isAutoSnappingEnabled
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    // Applies the same visibility rule without the step check, but uses the effective flag. With
    // `AUTO_CAPTURE_ONLY`, it therefore turns false in `ErrorLimitReached` even when the user's
    // toggle is on.
    val isPolygonEnabled: StateFlow<Boolean> = autoSnappingEnabled.map { isAutoSnappingEnabled ->
        when (config.polygon.visibility) {
            UserGuidanceVisibility.ENABLED -> true
            UserGuidanceVisibility.DISABLED -> false
            UserGuidanceVisibility.AUTO_CAPTURE_ONLY -> isAutoSnappingEnabled
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Written only by `updateCounterVisibility`; it starts as true until the first computation
    // runs.
    val showPagePreviewCounter: MutableStateFlow<Boolean> = MutableStateFlow(true)
    // Called for each analysed frame. Results are published only in the three live steps; any
    // other step clears the published result, so stale polygons are not drawn.
    private val frameResultHandler =
        DocumentScannerFrameHandler.ResultHandler { result: Result<DocumentDetectionResult>, frame ->
            val mappedResult = result.mapSuccess { data ->
                if (steps.value is Scanning || steps.value is ShowGuidance || steps.value is Capturing) {
                    // `runBlocking` holds the frame thread until every subscriber of the
                    // unbuffered `_arDataFlow` has received the pair.
                    runBlocking {
                        result.getOrNull()?.let { _arDataFlow.emit(it to frame) }
                    }
                    scanningResultFlow.value = data
                } else {
                    scanningResultFlow.value = null
                }

                // During guidance, the first frame whose status is in `docOkayStatuses` moves the
                // screen to `Scanning`. `OK_BUT_TOO_DARK`, for example, also ends guidance.
                val isStatusIgnorable =
                    steps.value is ShowGuidance && hideDetectionStatus(data.status)
                if (isStatusIgnorable) {
                    steps.value = Scanning
                }
            }

            // A detection failure other than cancellation switches the frame handler off directly
            // and reports the error to the session. Cancellations are ignored.
            if (mappedResult is Result.Failure && mappedResult !is Result.OperationCanceledError) {
                frameHandler?.setEnabled(false)
                scanningResultFlow.value = null
                runBlocking { cameraSession.sessionError(mappedResult) }
            }

            // The handler returns false for every frame, whatever the result.
            return@ResultHandler false
        }

    // While this is true, `initSettings` keeps the frame handler disabled; `onInitialStep` sets it
    // on the first guidance when the introduction opens automatically.
    val showIntroDialog: MutableStateFlow<Boolean> = MutableStateFlow(false)



    // If either engine failed to load, the screen stays in `Error` and `initViewModel` is never
    // called, so no state machine or subscriptions are started.
    init {
        if (documentScannerWrapper is Result.Failure || documentQualityAnalyzerWrapper is Result.Failure) {
            steps.value = Error
            // The reported error is the scanner's failure first, then the analyzer's, then a
            // generic unknown error. `runBlocking` holds the constructing thread until the session
            // has received it.
            runBlocking {
                val error =
                    documentScannerWrapper.errorOrNull() ?: documentQualityAnalyzerWrapper.errorOrNull()
                    ?: Result.UnknownError("Unknown error during screen initialization")

                cameraSession.sessionError(error)
            }
        } else {
            initViewModel()
        }
    }

    private fun initViewModel() {
        documentScanner = documentScannerWrapper.getOrThrow()
        documentQualityAnalyzer = documentQualityAnalyzerWrapper.getOrThrow()

        // Settings run before the state machine starts, so the scanner and analyzer are configured
        // before any step handler uses them.
        initSettings()
        initStateMachine()

        // Each URI the session publishes for import is handled in order on the view model scope.
        cameraSession.importedImageUris.onEach { handleImportedImages(it) }.launchIn(viewModelScope)

        handleCameraReinitOnStateChanges()
        handleCounterVisibility()
    }

    // Whenever the camera mode, the displayed page count or the screen state changes, the step is
    // reset to `Initial`, so the screen restarts from a state that matches the new session data.
    private fun handleCameraReinitOnStateChanges() {
        combine(
            cameraSession.cameraMode,
            cameraSession.pagesCountToDisplay,
            screenState
        ) { _, _, screenState ->
            val currentState = steps.value
            // Because `&&` binds tighter than `||`, the reset applies to every step other than
            // `ShowGuidance`, `Scanning` and `Initial`, whatever the screen state. For example,
            // `Error` with the screen hidden is also reset to `Initial`.
            if ((currentState is ShowGuidance || currentState is Scanning || currentState is Initial).not()
                || (currentState == ErrorLimitReached || currentState == Error) && screenState == ScreenState.Shown
            ) {
                steps.value = Initial
            }
        }.launchIn(viewModelScope)
    }

    // Recomputes the counter visibility on each change of page count or camera mode.
    private fun handleCounterVisibility() {
        cameraSession.pagesCountToDisplay.combine(cameraSession.cameraMode) { _, cameraMode ->
            updateCounterVisibility(cameraMode)
        }.launchIn(viewModelScope)

        // Also computes the visibility once from the current mode, without waiting for a change.
        viewModelScope.launch {
            updateCounterVisibility(cameraSession.cameraMode.value)
        }
    }

    private fun initSettings() {
        // The frame handler runs only when the step wants frames and neither the intro dialog nor
        // the cancel dialog is open; either dialog pauses detection.
        combine(frameHandlerEnabled, showIntroDialog, cameraSession.showCancelDialog) { _frameHandlerEnabled, _showIntroDialog, showCancelDialog -> frameHandler?.setEnabled(_frameHandlerEnabled && _showIntroDialog.not() && showCancelDialog.not()) }.launchIn(viewModelScope)
        soundController.setVibrationEnabled(config.vibration.enabled)

        // Keeps the scanner's current configuration and replaces only its parameters with the
        // screen's scanner parameters.
        documentScanner.setConfiguration(documentScanner.copyCurrentConfiguration().apply {
            parameters = config.scannerParameters
        })
        documentQualityAnalyzer.setConfiguration(config.documentQualityAnalyzerConfiguration)
    }

    // Each branch sets the two UI flags for its step; only `Delay` leaves them alone. Some
    // branches then run a suspending handler, and steps written by that handler are seen only
    // after it returns, conflated to the latest value.
    private fun initStateMachine() {
        steps.onEach { step ->
            when (step) {
                Initial -> {
                    scanningResultFlow.value = null
                    frameHandlerEnabled.value = false
                    introDialogButtonEnabled.value = false
                    onInitialStep()
                }
                is Saving -> {
                    frameHandlerEnabled.value = false
                    introDialogButtonEnabled.value = false
                    onSaveStep(step)
                }
                is ShowGuidance -> {
                    frameHandlerEnabled.value = true
                    introDialogButtonEnabled.value = true
                }
                is QualityAnalyze -> {
                    frameHandlerEnabled.value = false
                    introDialogButtonEnabled.value = false
                    onAnalyzeStep(step)
                }
                is Finalize -> {
                    frameHandlerEnabled.value = false
                    introDialogButtonEnabled.value = false
                    scanningResultFlow.value = null
                     onFinalizeStep(step)
                }
                is ShowResult -> {
                    frameHandlerEnabled.value = false
                    introDialogButtonEnabled.value = false
                    scanningResultFlow.value = null
                }
                is Scanning -> {
                    frameHandlerEnabled.value = true
                    introDialogButtonEnabled.value = true
                }
                is ErrorLimitReached -> {
                    frameHandlerEnabled.value = false
                    introDialogButtonEnabled.value = true
                    scanningResultFlow.value = null
                }
                is Error -> {
                    frameHandlerEnabled.value = false
                    introDialogButtonEnabled.value = true
                    scanningResultFlow.value = null
                }
                is Capturing -> {
                    frameHandlerEnabled.value = true
                    introDialogButtonEnabled.value = false
                }
                is Delay -> onDelayStep()
            }
        }.launchIn(viewModelScope)
    }

    // Checks run in order: the page limit first, then a hidden scan assistance overlay goes
    // straight to scanning, then guidance is shown once per view model, and later visits go to
    // scanning.
    private suspend fun onInitialStep() {
        if (showScanLimit()) {
            steps.value = ErrorLimitReached
        } else if (!config.scanAssistanceOverlay.visible){
            steps.value = Scanning
        } else if (!userGuidanceShown) {
            // The guidance step's flag is the inverse of the viewfinder visibility.
            // `userGuidanceShown` is set here, so returning to `Initial` after a scan does not
            // repeat the guidance.
            steps.value = ShowGuidance(!config.viewFinder.visible)
            userGuidanceShown = true
            if (config.introduction.showAutomatically) {
                showIntroDialog.value = true
            }
        } else {
            steps.value = Scanning
        }
    }

    // Waits `initialScanDelay` milliseconds before starting. For example, 500 gives a half-second
    // pause before `Initial` runs.
    private suspend fun onDelayStep() {
        delay(config.timeouts.initialScanDelay.toLong())
        steps.value = Initial
    }

    // Runs after a page has been accepted and decides where the flow goes next: back to review, to
    // the limit state, or on to the next scan.
    private suspend fun onFinalizeStep(step: Finalize) = withContext(backgroundDispatcher) {
        frameHandlerEnabled.value = false
        introDialogButtonEnabled.value = false
        val page = step.page

        // Replace and Add modes always leave the camera for the new page. Replace first removes
        // the page being replaced, since `addPage` inserted the new one after it.
        when (cameraSession.cameraMode.value) {
            is IDocumentCameraSession.CameraScreenMode.Replace -> {
                cameraSession.removeOldPageIfReplaceMode()

                cameraSession.cameraNavigateReviewOrSubmit(page.uuid)
                steps.value = Initial
                return@withContext
            }
            is IDocumentCameraSession.CameraScreenMode.Add -> {
                cameraSession.cameraNavigateReviewOrSubmit(page.uuid)
                steps.value = Initial
                return@withContext
            }
            else -> {}
        }

        // In Common mode, `openReviewAfterEachScan` sends the user to review after every page.
        if (config.openReviewAfterEachScan) {
            cameraSession.cameraNavigateReviewOrSubmit(null)
            steps.value = Initial
            return@withContext
        }

        // When the limit is used up, for example with a limit of 3 and this being the third page,
        // the flow navigates to review or submit and parks the camera in `ErrorLimitReached`.
        val pagesLeftToScan = cameraSession.pagesLeftToScan()
        if (pagesLeftToScan <= 0) {
            cameraSession.cameraNavigateReviewOrSubmit(null)
            steps.value = ErrorLimitReached
            return@withContext
        }

        // With auto snapping on, it waits `autoSnappingDelay` milliseconds before returning to
        // `Initial`, so the next automatic snap cannot fire at once.
        if (_autoSnappingEnabled.value) {
            delay(config.cameraConfiguration.autoSnappingDelay.toLong())
        }

        // Refreshes the session's preview of the latest page before scanning resumes.
        cameraSession.updateCurrentPreview()
        steps.value = Initial
    }

    // Runs the quality analyzer on the new page, applies auto-rotation, records the quality on the
    // page and in analytics, then chooses between the acknowledgement screen and finishing.
    private suspend fun onAnalyzeStep(step: QualityAnalyze) = withContext(backgroundDispatcher){
        frameHandlerEnabled.value = false
        introDialogButtonEnabled.value = false
        val page = step.page

        // Without an `IMAGE_PROCESSING` licence, the error is reported and the screen moves to
        // `Error` before any image is read.
        if (!SapSingleton.getInstance().checkLicenseStatus(Feature.IMAGE_PROCESSING)) {
            cameraSession.sessionError(
                Result.InvalidLicenseError("License is not valid or Feature Feature.IMAGE_PROCESSING not licensed!")
            )
            steps.value = Error
            return@withContext
        }
        // The image is read on the I/O dispatcher. A missing image, or an analyzer failure inside
        // `analyzeQuality`, falls back to a result built from an empty map.
        val imageForAnalysis = withContext(ioDispatcher) { getImageForQualityAnalysis(page) }
        val analyzingResult = imageForAnalysis?.let {
            withContext(backgroundDispatcher) { analyzeQuality(it) }
        } ?: DocumentQualityAnalyzerResult(emptyMap())

        // Rotation is applied only when auto-rotation is configured, the analyzer found a
        // document, and the detected rotation is not `NONE`.
        if (config.autoRotateImages && analyzingResult.documentFound) {
            val newImageRotation = analyzingResult.orientation.dqaRotationToImageRotation()
            if (newImageRotation != ImageRotation.NONE) {
                page.apply(newImageRotation = newImageRotation)
            }
        }

        // Only `ACCEPTABLE` counts as good quality; any other assessment goes through the
        // not-acceptable branch below.
        val analyzingResultIsOk = analyzingResult.quality == DocumentQualityAssessment.ACCEPTABLE

        // Picks the imported-image or scanned-image quality event by the page source and sets its
        // single value to the quality name.
        val analyticEvent = page.source.let { if (it == PageImageSource.IMPORTED) AnalyticsEventFactory.importedImageQualityResult.apply { values = listOf(analyzingResult.quality.name) } else AnalyticsEventFactory.scannedImageQualityResult.apply { values = listOf(analyzingResult.quality.name) } }
        analyticsTracker.registerEvent(analyticEvent)

        page.documentQualityAssessment = analyzingResult.quality
        page.documentQuality = analyzingResult.qualityLevel

        // Decision table: acceptable with `ALWAYS` goes to acknowledgement, acceptable otherwise
        // finishes, not acceptable with `NONE` finishes, and not acceptable otherwise goes to
        // acknowledgement. The step is reset to `Initial` before navigating to acknowledgement.
        if (analyzingResultIsOk) {
            when (acknowledgmentMode) {
                AcknowledgementMode.ALWAYS -> {
                    steps.value = Initial
                    cameraSession.cameraNavigateAcknowledgement(page, page.documentFound())
                }
                else -> finalizeAnimation(page, 0)
            }
        } else {
            when (acknowledgmentMode) {
                AcknowledgementMode.NONE -> finalizeAnimation(page, 0)
                else -> {
                    steps.value = Initial
                    cameraSession.cameraNavigateAcknowledgement(page, page.documentFound())
                }
            }
        }
    }

    // Chooses the filtered document image when the session's analysis mode is `FILTERED_DOCUMENT`,
    // and the unfiltered document image for any other mode.
    internal fun getImageForQualityAnalysis(page: Page): ImageRef? {
        return if (cameraSession.documentAnalysisMode == DocumentAnalysisMode.FILTERED_DOCUMENT) {
            page.documentImageRef
        } else {
            page.unfilteredDocumentImageRef
        }
    }

    // Adds the captured or imported image to the document, runs document detection on it where
    // cropping applies, sets the page's polygon, filter and status, then hands the page on to
    // analysis.
    private suspend fun onSaveStep(step: Saving) = withContext(backgroundDispatcher){
        frameHandlerEnabled.value = false
        introDialogButtonEnabled.value = false
        val analyzeDocumentQualityAfterScan = step.analyzeDocumentQualityAfterScan
        // `use` closes the incoming image once `addPage` has returned, whatever the result.
        val addingResult = step.imageRef.use { addPage(step.imageRef) }
        when (addingResult) {
            is Result.Success -> {
                val page = addingResult.data

                // Detection runs for automatic snaps and imports, and for manual snaps only when
                // `autoCropOnManualSnap` is set; it also needs both the `DOCUMENT_SCANNER` and
                // `IMAGE_PROCESSING` licences.
                if (step.imageSource != PageImageSource.MANUAL_SNAP || config.cameraConfiguration.autoCropOnManualSnap) {
                    if (SapSingleton.getInstance().checkLicenseStatus(Feature.DOCUMENT_SCANNER) && SapSingleton.getInstance().checkLicenseStatus(Feature.IMAGE_PROCESSING)) {
                        val originalImageRef = page.originalImageRef
                        if (originalImageRef != null) {
                            originalImageRef.use { imageRef ->
                                documentScanner.setConfiguration(documentScanner.copyCurrentConfiguration().apply {
                                    parameters.aspectRatios = emptyList()
                                })
                                val res = documentScanner.run(imageRef)
                                if (res is Result.Failure && res !is Result.OperationCanceledError)
                                    handleFailure(res)
                                val scanningResult = res.getOrNull()

                                // With no detection result, the page is set to the full-image
                                // polygon and marked `ERROR_NOTHING_DETECTED`; the default filter
                                // is not applied in this case.
                                if (scanningResult == null) {
                                    page.apply(
                                        newPolygon = PolygonHelper.getFullPolygon(),
                                        newStraighteningParameters = docStraighteningParams,
                                    )
                                    page.documentDetectionStatus = DocumentDetectionStatus.ERROR_NOTHING_DETECTED
                                } else {
                                    // The detected corners are used only when they are non-empty
                                    // and the status is in `docOkayStatuses`. For example, a
                                    // status outside that list keeps the full-image polygon, but
                                    // the page still gets the default filter.
                                    val cropPoints =
                                        scanningResult.pointsNormalized.takeIf { it.isNotEmpty() && scanningResult.status.isOkayToCrop() } ?: PolygonHelper.getFullPolygon()
                                    page.apply(
                                        newFilters = defaultFilter?.let { listOf(it) },
                                        newPolygon = cropPoints,
                                        newStraighteningParameters = docStraighteningParams,
                                    )
                                    // The previous preview is closed before being replaced by this
                                    // page's cropped preview, for the funnel animation.
                                    croppedImagePreview?.close()
                                    croppedImagePreview = page.documentPreviewImageRef
                                    page.documentDetectionStatus = scanningResult.status
                                }
                                page.source = step.imageSource
                                analyzeNewPage(page, analyzeDocumentQualityAfterScan)
                            }
                        } else {
                            // If the page has no original image, the screen goes to `Error`
                            // without any session error being reported.
                            steps.value = Error
                        }
                    } else {
                        // A missing licence is reported to the session as an invalid-licence
                        // error.
                        cameraSession.sessionError(
                            Result.InvalidLicenseError("License is not valid or Feature.DOCUMENT_SCANNER || Feature.IMAGE_PROCESSING not licensed!")
                        )
                    }
                } else {
                    // Manual snaps without auto-crop keep the page as `addPage` created it; only
                    // the source is set before analysis.
                    page.source = step.imageSource
                    analyzeNewPage(page, analyzeDocumentQualityAfterScan)
                }
            }
            is Result.Failure -> handleFailure(addingResult)
        }
    }

    // A status counts as croppable when it is in `docOkayStatuses`, the same set that ends
    // guidance.
    private fun DocumentDetectionStatus.isOkayToCrop() = docOkayStatuses.contains(this)

    // True when no pages are left to scan, except in replace mode.
    private suspend fun showScanLimit(): Boolean {
        // For example, with 0 pages left, Common and Add modes return true, while Replace mode
        // returns false.
        val pagesLeftToScan = cameraSession.pagesLeftToScan()
        val props = !(pagesLeftToScan > 0 ||
                cameraSession.cameraMode.value is IDocumentCameraSession.CameraScreenMode.Replace)
        return props
    }

    // Hidden in Replace mode. In the other modes it is shown only when the scan limit is above 1;
    // a limit of 1, for example, hides it.
    private suspend fun updateCounterVisibility(cameraMode: IDocumentCameraSession.CameraScreenMode) {
        showPagePreviewCounter.value =
            if (cameraMode is IDocumentCameraSession.CameraScreenMode.Replace) {
                false
            } else {
                cameraSession.scanLimit() > 1
            }
    }

    // Statuses in `docOkayStatuses` count as a found document, which ends the guidance step in
    // `frameResultHandler`.
    private fun hideDetectionStatus(status: DocumentDetectionStatus) = docOkayStatuses.contains(status)

    // Does nothing when there is no frame handler. Removing before adding means a repeated call
    // leaves a single registration, as long as removal matches by instance.
    fun registerFrameHandlers(camera: IGalleroCameraView) {
        frameHandler?.let {
            camera.removeFrameHandler(it)
            camera.addFrameHandler(it)
            it.removeResultHandler(frameResultHandler)
            it.addResultHandler(frameResultHandler)
        }
    }

    // An `initialScanDelay` of 0 or less starts in `Initial`. A positive value, for example 300,
    // starts in `Delay`, which waits that long first.
    private fun defaultScanningState(): ScanningState {
        return if (config.timeouts.initialScanDelay > 0) Delay(!config.viewFinder.visible) else Initial
    }

    // Handles a finished capture from the camera base class. A photo is accepted only in a live
    // step, and otherwise it is dropped.
    override fun onPictureTaken(
        image: ImageRef,
        data: CaptureInfo,
    ) {
        // Marks the capture in progress; `Capturing` keeps frames flowing but disables the intro
        // button.
        if (steps.value is ShowGuidance || steps.value is Scanning) {
            steps.value = Capturing
        }
        // A photo arriving in any other step is not processed. The step is reset to `Initial`,
        // unless a page is already being saved, analysed, shown or finalized.
        if (steps.value !is Capturing && steps.value !is Scanning) {
            if (!isInActiveProcessingState()) {
                steps.value = Initial
            }
            return
        }
        // A preprocessing failure other than cancellation puts the screen into `Error`; on
        // success, saving continues on the background dispatcher.
        image.preprocessImportedImage(0).apply {
            if (this is Result.Failure && this !is Result.OperationCanceledError)
                handleFailure(this)
        }.mapSuccess { croppedImage ->
            viewModelScope.launch(backgroundDispatcher) {
                soundController.playBleepSound()

                // Quality analysis is skipped only when acknowledgement is `NONE` and
                // auto-rotation is off. For example, `NONE` with auto-rotation on still analyses,
                // because rotation comes from the analyzer.
                val analyzeDocumentQualityAfterScan = !(
                        acknowledgmentMode == AcknowledgementMode.NONE && !config.autoRotateImages)
                saveAndAnalyzeNewPage(
                    croppedImage,
                    analyzeDocumentQualityAfterScan,
                    if (data.isCapturedAutomatically) PageImageSource.AUTO_SNAP else PageImageSource.MANUAL_SNAP
                )
            }
        }
    }

    // The steps during which a page is in flight, from saving to finalizing.
    private fun isInActiveProcessingState(): Boolean =
        steps.value is ShowResult ||
        steps.value is Saving ||
        steps.value is QualityAnalyze ||
        steps.value is Finalize


    // Refreshes the session preview, then moves a `ShowResult` step on to `Finalize`; if the step
    // has already moved on, only the refresh happens.
    fun onResultShown() {
        viewModelScope.launch {
            cameraSession.updateCurrentPreview()
            (steps.value as? ShowResult)?.let {
                steps.value = Finalize(it.page)
            }
        }
    }

    // Only writes the `Saving` step; the work itself runs in `onSaveStep`, called by the state
    // machine's collector.
    internal fun saveAndAnalyzeNewPage(
        imageRef: ImageRef,
        analyzeDocumentQualityAfterScan: Boolean,
        sourceImage: PageImageSource
    ) {
        steps.value = Saving(imageRef, analyzeDocumentQualityAfterScan, sourceImage)
    }

    // The dewarper asset check runs first, and its failure is returned as the result without
    // touching the document.
    private fun addPage(imageRef: ImageRef): Result<Page> {
        val checkResult = checkDewarperAssetsUseCase.checkAssetPresence()
        if (checkResult is Result.Failure) return checkResult

        return when (val mode = cameraSession.cameraMode.value) {
            is IDocumentCameraSession.CameraScreenMode.Common -> cameraSession.document.addPage(imageRef)

            is IDocumentCameraSession.CameraScreenMode.Replace -> {
                // Replace mode inserts after the page being replaced. For example, pages [A, B, C]
                // replacing B give [A, B, new, C], and B is removed later in `onFinalizeStep`. If
                // the id is not found, the new page is appended.
                val pageIndex = cameraSession.document.pages.indexOfFirst { it.uuid == mode.pageId }
                if (pageIndex != -1) cameraSession.document.insertPage(imageRef, pageIndex + 1)
                else cameraSession.document.addPage(imageRef)
            }

            is IDocumentCameraSession.CameraScreenMode.Add -> {
                val pageIndex =
                    cameraSession.document.pages.indexOfFirst { it.uuid == mode.currentPageId }
                if (pageIndex != -1) cameraSession.document.insertPage(imageRef, pageIndex + 1)
                else cameraSession.document.addPage(imageRef)
            }
        }
    }

    // Either enters quality analysis or skips straight to the finishing animation.
    private fun analyzeNewPage(page: Page, analyzeDocumentQualityAfterScan: Boolean) {
        if (analyzeDocumentQualityAfterScan) {
            runDocumentQualityAnalyze(page)
        } else {
            finalizeAnimation(page, 0)
        }
    }

    private fun runDocumentQualityAnalyze(page: Page) {
            steps.value = QualityAnalyze(page)
    }

    // A failure other than cancellation puts the screen into `Error`. Either way, a failed run
    // returns a result built from an empty map, so the caller always gets a value.
    internal suspend fun analyzeQuality(imageRef: ImageRef) = withContext(backgroundDispatcher) {
        documentQualityAnalyzer.run(imageRef).apply {
            if (this is Result.Failure && this !is Result.OperationCanceledError)
                handleFailure(this)
        }.getOrNull() ?: DocumentQualityAnalyzerResult(emptyMap())
    }

    // Sets `Error` first, then blocks the calling thread until the session has received the
    // failure.
    internal fun handleFailure(failure: Result.Failure) {
        steps.value = Error
        runBlocking(viewModelScope.coroutineContext) {
            cameraSession.sessionError(failure)
        }
    }
    // Manual snaps are accepted only while guiding or scanning.
    override suspend fun toggleSnap(){
        if (steps.value !is ShowGuidance && steps.value !is Scanning) {
            return
        }

        // In Common mode with no pages left, the limit dialog is shown instead of taking a photo.
        if (cameraSession.cameraMode.value is IDocumentCameraSession.CameraScreenMode.Common
            && cameraSession.pagesLeftToScan() <= 0) {
            showLimitDialog()
        } else {
            // With auto snapping on, the shutter works only if the bottom bar allows it in
            // auto-snapping mode.
            if (!autoSnappingEnabled.value || config.bottomBar.shutterButton.enabledInAutoSnappingMode) {
                super.toggleSnap()
            }
        }
    }

    // The dialog hides its action and cancel buttons, which leaves OK, and OK navigates to review
    // or submit.
    private suspend fun showLimitDialog() {
        cameraSession.showDialog(
            GalleroDialogHandler(
                payload = config.limitReachedAlertDialog.apply {
                    // These visibility flags are set on the configuration's dialog object itself
                    // each time the dialog is shown.
                    actionButton.visible = false
                    cancelButton.visible = false
                },
                okButtonClick = {
                    viewModelScope.launch {
                        cameraSession.cameraNavigateReviewOrSubmit(null)
                    }
                }
            )
        )
    }

    // Import is allowed only while guiding or scanning, so it cannot start while a page is being
    // processed.
    fun onImportClicked() {
        if (steps.value is Scanning || steps.value is ShowGuidance) {
            onAction(ImportClickAction)
        }
    }

    fun onPermissionDeny() {
        viewModelScope.launch {
            cameraSession.closeCamera()
        }
    }

    fun onSnapModeClicked() {
        onAction(SnapModeClickAction)
    }

    fun onAutoSnappingTriggered() {
    }

    // In a live step, it takes a picture through the base action handler.
    fun onSnapClicked() {
        if (steps.value is Scanning || steps.value is ShowGuidance) {
            onAction(TakePictureClickAction)
        }

        // Once the limit is reached, the shutter shows the limit dialog instead.
        if (steps.value == ErrorLimitReached) {
            viewModelScope.launch {
                showLimitDialog()
            }
        }
    }

    fun onTorchClicked() {
        onAction(FlashClickAction)
    }

    fun onPagesPreviewClicked() {
        onAction(ReviewClickAction)
    }

    fun onIntroIconClicked() {
        onAction(IntroClickAction)
    }

    fun dismissIntroDialog() {
        showIntroDialog.value = false
    }

    fun showIntroDialog() {
        showIntroDialog.value = true
    }

    /** The import and snapping mode buttons' actions (the same-named click lambdas of this package are other classes). */
    private data object ImportClickAction : UiAction

    private data object SnapModeClickAction : UiAction

    // Runs the actions that this class adds on top of the base camera actions.
    override suspend fun processAction(action: UiAction) {
        when (action) {
            IntroClickAction -> { showIntroDialog() }
            ReviewClickAction -> {
                // Review opens only when the document has at least one page.
                if (cameraSession.document.pages.isNotEmpty()) {
                    cameraSession.cameraNavigateReviewOrSubmit(null)
                }
            }
            // Flipping the raw toggle also updates `autoSnappingEnabled`, `drawPolygon` and
            // `isPolygonEnabled`, since all three derive from it.
            SnapModeClickAction -> { _autoSnappingEnabled.value = !_autoSnappingEnabled.value }
            ImportClickAction -> {
                cameraSession.importImages()
            }
        }
    }

    // A null URI is ignored; there is no check of the current step before the image is saved.
    private suspend fun handleImportedImages(imagesUri: Uri?) = imagesUri?.let { uri ->
        withContext(backgroundDispatcher){
            // An unreadable stream or a preprocessing failure puts the screen into Error and is
            // reported to the session.
            val stream = contentResolver.openInputStream(uri)
                ?: return@withContext Result.UnknownError("Unable to open imported image")
                    .also { handleFailure(it) }
            // The stream is closed once `ImageRef.fromInputStream` has read it, before
            // preprocessing runs.
            stream.use { ImageRef.fromInputStream(it) }
                .preprocessImportedImage(0)
                .apply {
                    if (this is Result.Failure && this !is Result.OperationCanceledError)
                        handleFailure(this)
                }
                .mapSuccess { importedImage ->
                    val analyzeDocumentQualityAfterScan = !(
                            acknowledgmentMode == AcknowledgementMode.NONE && !config.autoRotateImages)
                    // The analysis rule is the same as in `onPictureTaken`, and the page is marked
                    // as imported.
                    saveAndAnalyzeNewPage(importedImage, analyzeDocumentQualityAfterScan, PageImageSource.IMPORTED)
                }
        }
    }

    // Chooses how a finished page is shown according to the snap feedback mode. Every caller shown
    // passes 0 for `imageOrientation`.
    private fun finalizeAnimation(
        page: Page,
        imageOrientation: Int,
    ) {
        when (config.captureFeedback.snapFeedbackMode) {
            is PageSnapFeedbackNone -> {
                steps.value = Finalize(page)
            }

            is PageSnapCheckMarkAnimation -> {
                steps.value = ShowResult(
                    PreviewBitmap(null, imageOrientation),
                    page
                )
            }

            is PageSnapFunnelAnimation -> {
                // The funnel animation needs the cropped preview from `onSaveStep`. Without it,
                // the page goes straight to `Finalize`; if bitmap conversion fails, `ShowResult`
                // carries a null bitmap.
                val previewBitmap = croppedImagePreview?.toBitmap()
                if (previewBitmap != null) {
                    steps.value = ShowResult(
                        PreviewBitmap(previewBitmap.getOrNull(), imageOrientation),
                        page
                    )
                } else steps.value = Finalize(page)
            }
        }

        // The cropped preview is closed and cleared after every mode, so it never carries over to
        // the next page.
        croppedImagePreview?.close()
        croppedImagePreview = null
    }

    // The hardware-key capture and the auto-snapping shutter rule must both allow it, otherwise
    // every key returns false and is not consumed.
    fun onKeyCode(keyEvent: KeyEvent): Boolean {
        return if (config.cameraConfiguration.captureWithHardwareButtonsEnabled &&
            (!autoSnappingEnabled.value || config.bottomBar.shutterButton.enabledInAutoSnappingMode)) {
            var isValidEvent = false

            // Volume up or down returns true and triggers `toggleSnap`, which checks the step
            // again; any other key returns false.
            when(keyEvent.keyCode) {
                                                    // catch volume down key or volume up key
                KeyEvent.KEYCODE_VOLUME_DOWN,       KeyEvent.KEYCODE_VOLUME_UP -> {
                    isValidEvent = true
                    viewModelScope.launch {
                        toggleSnap()
                    }
                }

                else -> { isValidEvent = false }
            }
            isValidEvent
        } else {
            false
        }
    }

    companion object {
        /**
         * Detection statuses that count as a found document: they allow cropping to the detected
         * polygon and end the guidance step.
         */
        private val docOkayStatuses = listOf(
            DocumentDetectionStatus.OK,
            DocumentDetectionStatus.OK_BUT_BAD_ANGLES,
            DocumentDetectionStatus.OK_BUT_BAD_ASPECT_RATIO,
            DocumentDetectionStatus.OK_BUT_TOO_SMALL,
            DocumentDetectionStatus.OK_BUT_ORIENTATION_MISMATCH,
            DocumentDetectionStatus.OK_BUT_TOO_DARK,
            DocumentDetectionStatus.OK_BUT_ALREADY_CROPPED,
        )
    }
}
