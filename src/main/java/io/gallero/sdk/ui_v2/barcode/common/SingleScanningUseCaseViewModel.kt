/*
 * Runs a single-barcode scanning screen as a state machine over SingleScanningStep values held in
 * `steps`. Scanner results arrive in resultHandler, which moves to LoadingData for the focused
 * barcode or to Error on failure. An observer started in initViewModel reacts to every step: it
 * switches frame processing on or off, asks for barcode data to be mapped, emits the final result,
 * or closes the screen. UI clicks become actions that processAction applies only from certain
 * steps. uiSteps puts camera permission on top of the step, and showConfirmationDialog is derived
 * from uiSteps.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.common.mappers.toV2
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.camera.ZoomCameraValue
import io.gallero.sdk.ui_v2.common.utils.currentSyncTimeMillis
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The screen configuration's use case must be a SingleScanningMode, because the cast below fails
 * construction with a ClassCastException otherwise.
 */
@Suppress("SpellCheckingInspection")
class SingleScanningUseCaseViewModel(
    configuration: BarcodeScannerScreenConfiguration,
    nativeConfiguration: BarcodeNativeConfiguration,
    scannerWrapper: Result<BarcodeScanner>,
    dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController,
) : BaseBarcodeViewModel(
    cameraConfiguration = configuration.cameraConfiguration,
    nativeConfiguration = nativeConfiguration,
    dispatcher = dispatcher,
    flashAvailable = flashAvailable,
    beeper = beeper,
) {

    companion object {
        /**
         * Minimum gap between accepted scans: if the last scan was accepted at 1000 ms, a result
         * at 1300 is dropped (1000 + 500 > 1300) and one at 1600 is accepted.
         */
        private const val TIMEOUT_AFTER_LAST_FRAME_PROCESSED_MS = 500
        /**
         * Passed to the frame handler's setScanningInterval.
         */
        private const val DEFAULT_SCANNING_INTERVAL_MS = 10L
    }
    override val configuration: BarcodeScannerScreenConfiguration = configuration

    private val useCase: SingleScanningMode = this.configuration.useCase as SingleScanningMode

    /**
     * Starts in Scanning, but scanProcessingEnabled only becomes true once the observer in
     * initViewModel sees this value.
     */
    internal val steps = MutableStateFlow<SingleScanningStep>(SingleScanningStep.Scanning)

    /**
     * Shows PermissionDenied while permission is missing, without changing `steps`, so the real
     * step reappears when permission is granted; the initial value is PermissionDenied until both
     * flows have emitted.
     */
    internal val uiSteps: StateFlow<SingleScanningStep> =
        permissionEnabled.combine(steps) { permission, step ->
            if (permission) {
                step
            } else {
                SingleScanningStep.PermissionDenied
            }
        }.stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            SingleScanningStep.PermissionDenied
        )


    override val barcodeInfoMapping: BarcodeInfoMapping = useCase.barcodeInfoMapping
    override val barcodeItemMapper: BarcodeItemMapper? = barcodeInfoMapping.barcodeItemMapper

    /**
     * True while a sheet step is active, meaning loading, presenting or mapping failure; goBack
     * uses it to decide between restarting and closing.
     */
    val showConfirmationDialog: StateFlow<Boolean> = uiSteps
        .map {
            it is SingleScanningStep.MappingFailure
                    || it is SingleScanningStep.LoadingData
                    || it is SingleScanningStep.PresentingResult
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Successful results are processed only while scanProcessingEnabled is set. A Result.Failure
     * thrown during processing is swallowed, and any other throwable becomes UnknownError. Every
     * failure except cancellation disables the frame handler and moves to Error, which closes the
     * screen.
     */
    private val resultHandler = BarcodeScannerFrameHandler.ResultHandler { result, frame ->
        var handledResult: Result<BarcodeScannerResult> = result
        if (handledResult is Result.Success) {
            try {
                val data = handledResult.data
                if (scanProcessingEnabled) {
                    processBarcodeResult(data, frame)
                }
            } catch (e: Result.Failure) {
                // Failures raised while processing a frame are ignored.
            } catch (e: Throwable) {
                handledResult = Result.UnknownError(e.message ?: "Unknown error")
            }
        }
        if (handledResult is Result.Failure && handledResult !is Result.OperationCanceledError) {
            val failure: Result.Failure = handledResult
            try {
                // Frames are stopped right here, before the Error step is set in the launched
                // coroutine.
                frameHandler?.setEnabled(false) // Stop scanning as soon as the error occurs
                viewModelScope.launch {
                    steps.value = SingleScanningStep.Error(failure)
                }
            } catch (e: Throwable) {
                // Errors while reporting the failure are ignored.
            }
        }
        false
    }

    /**
     * Acts only on frames with barcodes, and only when there is no AR overlay or the overlay
     * selects automatically; with manual selection the user picks through onArBarcodeItemClick.
     * The first accepted frame sets the timestamp and goes on to select a barcode.
     */
    private fun processBarcodeResult(data: BarcodeScannerResult, frame: FrameHandler.Frame) {
        if (data.barcodes.isNotEmpty() && (!arOverlayEnabled || arOverlayAutoSelectionEnabled)) {
            if (lastScanningTime == 0L) {
                lastScanningTime = currentSyncTimeMillis()
            } else if (lastScanningTime + TIMEOUT_AFTER_LAST_FRAME_PROCESSED_MS > currentSyncTimeMillis()) {
                // Skip results arriving within the timeout after the last processed frame.
                return
            }
            // If no focused barcode is returned, the step stays unchanged, but the timestamp below
            // still restarts the 500 ms window.
            data.barcodes.getFocusedBarcode(frame)?.let { barcodeItem ->
                steps.value = SingleScanningStep.LoadingData(barcodeItem)
            }
            lastScanningTime = currentSyncTimeMillis()
        }
    }

    /**
     * 0 marks that no frame has been accepted yet.
     */
    private var lastScanningTime: Long = 0

    /**
     * SINGLE-PROCESSING OF A FRAME. DISABLED WHEN USER IS WORKING WITH RESULT.
     */

    private var scanProcessingEnabled: Boolean = false

    private val arOverlayEnabled: Boolean = useCase.arOverlay.visible
    private val arOverlayAutoSelectionEnabled: Boolean = useCase.arOverlay.automaticSelectionEnabled

    /**
     * Stays null when the scanner failed to load, so the `?.` calls on it do nothing.
     */
    override var frameHandler: BarcodeScannerFrameHandler? = null

    /**
     * A failed scanner closes the screen with its failure, and none of the scanning setup runs.
     */
    init {
        when (scannerWrapper) {
            is Result.Failure -> viewModelScope.launch {
                _closeAction.emit(scannerWrapper)
            }
            else -> initViewModel(scannerWrapper.getOrThrow())
        }
    }

    /**
     * Applies only if the step is still LoadingData for the same barcode, so callbacks that arrive
     * after a restart are ignored. The `!!` requires scannedBarcodes to hold the uuid by this
     * time.
     */
    override suspend fun onBarcodeDataLoaded(uuid: String) {
        steps.value.let {
            if (it is SingleScanningStep.LoadingData) {
                if (getUniqueBarcodeUUID(it.item) == uuid) {
                    steps.value = SingleScanningStep.PresentingResult(it.item, scannedBarcodes.value[uuid]!!)
                }
            }
        }
    }

    /**
     * Same stale-callback guard as onBarcodeDataLoaded, but it moves to MappingFailure.
     */
    override suspend fun onBarcodeDataError(uuid: String) {
        steps.value.let {
            if (it is SingleScanningStep.LoadingData) {
                if (getUniqueBarcodeUUID(it.item) == uuid) {
                    steps.value = SingleScanningStep.MappingFailure(it.item)
                }
            }
        }
    }

    private fun initViewModel(scanner: BarcodeScanner) {
        setupBeeper(configuration.sound, configuration.vibration.enabled)
        setUpAutoCancelTimeout()

        // The frame handler is created before the observers below, because the frameHandlerEnabled
        // observer calls it.
        frameHandler = BarcodeScannerFrameHandler(scanner).also {
            it.setScanningInterval(DEFAULT_SCANNING_INTERVAL_MS)
            it.addResultHandler(resultHandler)
        }

        val scannerConfiguration = configuration.scannerConfiguration

        if (useCase.arOverlay.visible) {
            // Changes the configuration object taken from the screen configuration before handing
            // it to the scanner.
            scannerConfiguration.optimizedForOverlays = true
        }
        scanner.setConfiguration(scannerConfiguration)

        steps.onEach { step ->
            when (step) {
                is SingleScanningStep.LoadingData -> {
                    playBleepSound()
                    scanProcessingEnabled = false
                    // Without a confirmation sheet the scan completes at once and no data mapping
                    // happens.
                    if (!useCase.confirmationSheetEnabled) {
                        steps.value = SingleScanningStep.Success(step.item)
                    } else {
                        val uuid = getUniqueBarcodeUUID(step.item)
                        // A new barcode is added with initialCount. A known barcode whose entry is
                        // in error goes straight to MappingFailure. Mapping is requested in every
                        // case, and its outcome comes back through onBarcodeDataLoaded or
                        // onBarcodeDataError.
                        if (!scannedBarcodes.value.containsKey(uuid)) {
                            barcodeActions.emit(
                                BarcodeAction.AddBarcode(
                                    barcodeItem = step.item,
                                    count = initialCount,
                                    withTimeStamp = false,
                                )
                            )
                        } else if (scannedBarcodes.value[uuid]?.isError == true) {
                            steps.value = SingleScanningStep.MappingFailure(step.item)
                        }
                        mapDataForBarcodeItem(step.item)
                    }
                }
                is SingleScanningStep.MappingFailure -> {
                    scanProcessingEnabled = false
                }
                SingleScanningStep.PermissionDenied -> {
                    scanProcessingEnabled = false
                }
                is SingleScanningStep.PresentingResult -> {
                    scanProcessingEnabled = false
                }
                is SingleScanningStep.Error -> {
                    scanProcessingEnabled = false
                    // An Error step closes the screen with its failure.
                    _closeAction.emit(step.error)
                }
                is SingleScanningStep.Success -> {
                    scanProcessingEnabled = false
                    _resultFlow.emit(
                        BarcodeScannerUiResult(
                            selectedZoomFactor = (zoomState.value as ZoomCameraValue).zoomFactor.toDouble(), items = listOf(step.item.toV2(1))
                        )
                    )
                    // In continuous mode the initial scan delay is applied again and scanning
                    // resumes; otherwise the step stays at Success.
                    if (enableContinuousScanning) {
                        setInitialScanDelay()
                        steps.value = SingleScanningStep.Scanning
                    }
                }
                SingleScanningStep.Scanning -> {
                    scanProcessingEnabled = true
                }
            }
        }.launchIn(viewModelScope)

        // Keeps the frame handler's enabled state in step with frameHandlerEnabled.
        frameHandlerEnabled
            .onEach { enabled ->
                frameHandler?.setEnabled(enabled)
            }.launchIn(viewModelScope)

        setInitialScanDelay()
    }

    /**
     * Each action changes the step only from the steps checked below; in any other step it is
     * ignored.
     */
    override suspend fun processAction(action: UiAction) {
        when (action) {
            BarcodeCancelError -> {
                steps.value.let { current ->
                    if (current is SingleScanningStep.MappingFailure) {
                        steps.value = SingleScanningStep.Scanning
                    }
                }
            }
            BarcodeRestart -> {
                val currentStep = steps.value
                if (currentStep is SingleScanningStep.PresentingResult
                    || currentStep is SingleScanningStep.MappingFailure
                    || currentStep is SingleScanningStep.LoadingData
                ) {
                    steps.value = SingleScanningStep.Scanning
                }
            }
            is BarcodeArClicked -> {
                steps.value.let { current ->
                    if (current is SingleScanningStep.Scanning) {
                        // Only barcodes already recorded in scannedBarcodes can be chosen, and the
                        // stored item is used instead of the clicked one.
                        scannedBarcodes.value[getUniqueBarcodeUUID(action.barcodeItem)]?.barcodeItem?.also {
                            steps.value = SingleScanningStep.LoadingData(it)
                        }
                    }
                }
            }
            BarcodeSubmit -> {
                val currentStep = steps.value
                if (currentStep is SingleScanningStep.PresentingResult) {
                    steps.value = SingleScanningStep.Success(currentStep.item)
                }
            }
            BarcodeRetryMapping -> {
                val currentState = steps.value
                // The base retry runs whatever the step is; the step only goes back to LoadingData
                // from MappingFailure, which runs the mapping flow in the observer again.
                onRetryErrorClicked()
                if (currentState is SingleScanningStep.MappingFailure) {
                    steps.value = SingleScanningStep.LoadingData(currentState.item)
                }
            }
        }
    }

    /**
     * Only the barcode currently presented in the sheet is highlighted, matched by its unique
     * UUID.
     */
    override fun shouldHighlight(barcodeItem: BarcodeItem): Boolean {
        val currentResult = steps.value
        return if (currentResult is SingleScanningStep.PresentingResult) {
            getUniqueBarcodeUUID(currentResult.item) == getUniqueBarcodeUUID(barcodeItem)
        } else {
            false
        }
    }

    /**
     * Each click handler emits its action on `dispatcher`, so it reaches processAction
     * asynchronously.
     */
    fun onRetryErrorDialogClicked() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeRetryMapping)
        }
    }

    fun onDiscardResultClick() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeRestart)
        }
    }

    fun onCancelErrorDialogClick() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeCancelError)
        }
    }

    fun onSubmitResultClick() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeSubmit)
        }
    }

    /**
     * Unlike the other click handlers, this one launches without `dispatcher`.
     */
    override fun onArBarcodeItemClick(barcodeItem: BarcodeItem) {
        viewModelScope.launch {
            actions.emit(BarcodeArClicked(barcodeItem))
        }
    }

    /**
     * Submitting closes the screen through forceClose; nothing is taken from the current step
     * here.
     */
    override fun submitCurrentResult() {
        forceClose()
    }

    /**
     * While a sheet is showing, back restarts scanning and returns false. Otherwise it emits a
     * user cancellation as the close action and returns true; tryEmit drops the cancellation if
     * the flow cannot take it right away.
     */
    override fun goBack(): Boolean {
        if (showConfirmationDialog.value) {
            viewModelScope.launch(dispatcher) {
                actions.emit(BarcodeRestart)
            }
            return false
        } else {
            _closeAction.tryEmit(Result.OperationCanceledError("Canceled by user"))
            return true
        }
    }
}
