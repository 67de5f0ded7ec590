/*
 * Runs a barcode scanning screen where several codes are collected into a list, either counting
 * repeat scans or keeping each code once. Camera results reach resultHandler, which turns the
 * detected items into BarcodeAction values and emits them to the base class's barcodeActions flow.
 * barcodesInTheList holds the unique IDs the user has collected, and barcodes, count and isLoading
 * are derived by joining it with the base class's scannedBarcodes map. UI events are emitted to
 * actions and handled one by one in processAction. Frames are processed only while
 * scanProcessingEnabled is true.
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
import io.gallero.sdk.ui_v2.barcode.common.model.ManualEditDialogData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleBarcodesScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.camera.ZoomCameraValue
import io.gallero.sdk.ui_v2.common.utils.currentSyncTimeMillis
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * If scannerWrapper is a failure, the screen is asked to close at once and no frame handler is
 * created.
 */
internal class MultipleScanningUseCaseViewModel(
    override val configuration: BarcodeScannerScreenConfiguration,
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
         * Scanning interval in milliseconds passed to the frame handler.
         */
        private const val DEFAULT_SCANNING_INTERVAL_MS = 10L
    }

    /**
     * Stays null when the scanner could not be created, so every frameHandler?. call becomes a
     * no-op.
     */
    override var frameHandler: BarcodeScannerFrameHandler? = null

    /**
     * Set when a listed barcode fails to map or an errored item is tapped in the AR overlay; while
     * true, frames are ignored.
     */
    val showErrorDialog = MutableStateFlow(false)

    /**
     * The cast throws if the screen was configured with a different use case type.
     */
    private val useCase = configuration.useCase as MultipleScanningMode
    /**
     * When the overlay is visible but automatic selection is off, processBarcodeResult adds
     * nothing; items join the list only through AR taps.
     */
    private val arOverlayEnabled: Boolean = useCase.arOverlay.visible
    private val arOverlayAutoSelectionEnabled: Boolean = useCase.arOverlay.automaticSelectionEnabled

    /**
     * Non-null while the manual count dialog is open; holds the edited uuid and its current count.
     */
    val countEditDialog = MutableStateFlow<ManualEditDialogData?>(null)

    val showCountEditDialog = countEditDialog
        .map { it != null }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * A frame is processed only while permission is granted, the camera is not hovered by the
     * expanded sheet, and neither the count dialog nor the error dialog is open.
     */
    private var scanProcessingEnabled = combine(
        permissionEnabled,
        cameraHovered,
        countEditDialog,
        showErrorDialog,
    ) { permissionEnabled, hovered, dialog, isError ->
        permissionEnabled && !hovered && (dialog == null) && !isError
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)


    /**
     * Unique IDs of the items the user has collected, as a set, so adding an ID twice has no
     * effect. scannedBarcodes may hold more entries than this, and those are not shown in
     * barcodes.
     */
    private val barcodesInTheList = MutableStateFlow(emptySet<String>())

    override val barcodeInfoMapping = useCase.barcodeInfoMapping
    override val barcodeItemMapper = barcodeInfoMapping?.barcodeItemMapper

    /**
     * Follows the set's order; an ID with no entry in scannedBarcodes is dropped.
     */
    val barcodes: StateFlow<List<BarcodeFormattedData>> = combine(
        barcodesInTheList,
        scannedBarcodes,
    ) { inList, all ->
        inList.mapNotNull {
            all[it]
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Sums the counts of listed items. For example, listed IDs a and b with counts 3 and 1 give 4,
     * and an ID with no entry adds nothing.
     */
    val count: StateFlow<Int> = combine(
        barcodesInTheList,
        scannedBarcodes,
    ) { inList, all ->
        inList.mapNotNull { uuid ->
            all[uuid]?.count ?: return@mapNotNull null
        }.sum()
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * The initial value equals what the map gives for a count of 0.
     */
    val submitEnabled: StateFlow<Boolean> = count
        .map { it > 0 || useCase.allowEmptySubmission }
        .stateIn(viewModelScope, SharingStarted.Eagerly, useCase.allowEmptySubmission)

    /**
     * True while a mapping job is still running for any listed ID; jobs for unlisted IDs do not
     * count.
     */
    val isLoading: StateFlow<Boolean> = combine(
        barcodesInTheList,
        barcodeMappingJobs,
    ) { inAList, jobs ->
        jobs.keys.any { inAList.contains(it) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Results that fail with a Result.Failure during processing are dropped, and any other
     * throwable becomes UnknownError. Only an error that is not OperationCanceledError stops the
     * frame handler and closes the screen. The handler always returns false.
     */
    private val resultHandler = BarcodeScannerFrameHandler.ResultHandler { scanningResult, frame ->
        var failure = scanningResult as? Result.Failure
        if (scanningResult is Result.Success) {
            try {
                val result = scanningResult.data
                // Frames are skipped while the dialogs, hover state or permission block scanning.
                if (scanProcessingEnabled.value && result.barcodes.isNotEmpty()) {
                    processBarcodeResult(result, frame)
                }
            } catch (e: Result.Failure) {
                // failures raised while processing a frame are ignored
            } catch (e: Throwable) {
                failure = Result.UnknownError(e.message ?: "Unknown error")
            }
        }
        val error = failure
        if (error != null && error !is Result.OperationCanceledError) {
            try {
                frameHandler?.setEnabled(false)
                viewModelScope.launch { _closeAction.emit(error) }
            } catch (e: Throwable) {
                Result.UnknownError(e.message ?: "Unknown error")
            }
        }
        return@ResultHandler false
    }

    init {
        // getOrThrow is reached only for a non-failure wrapper.
        when (scannerWrapper) {
            is Result.Failure -> viewModelScope.launch { _closeAction.emit(scannerWrapper) }
            else -> initViewModel(scannerWrapper.getOrThrow())
        }
    }

    private fun initViewModel(scanner: BarcodeScanner) {
        setupBeeper(configuration.sound, configuration.vibration.enabled)
        setUpAutoCancelTimeout()
        with(configuration.scannerConfiguration) {
            // This sets optimizedForOverlays on the shared scannerConfiguration object itself
            // before the scanner receives it.
            if (useCase.arOverlay.visible) {
                optimizedForOverlays = true
            }
            scanner.setConfiguration(this)
        }
        frameHandler = BarcodeScannerFrameHandler(scanner).also {
            it.setScanningInterval(DEFAULT_SCANNING_INTERVAL_MS)
            it.addResultHandler(resultHandler)
        }
        // Mirrors the base class's enabled state onto the frame handler for as long as
        // viewModelScope lives.
        frameHandlerEnabled
            .onEach { frameHandler?.setEnabled(it) }
            .launchIn(viewModelScope)
        setInitialScanDelay()

    }

    /**
     * runBlocking holds the calling thread until every action for this frame has been emitted.
     */
    private fun processBarcodeResult(data: BarcodeScannerResult, frame: FrameHandler.Frame): Unit =
        runBlocking {
            if (arOverlayEnabled && !arOverlayAutoSelectionEnabled) return@runBlocking
            // In COUNTING mode duplicates in one frame are kept. For a code that is new and has no
            // map entry, the first copy adds it and the second finds its ID listed but with no
            // entry yet, so it yields nothing.
            val barcodes: List<BarcodeItem> = when (useCase.mode) {
                MultipleBarcodesScanningMode.COUNTING -> {
                    data.barcodes
                }

                MultipleBarcodesScanningMode.UNIQUE -> {
                    data.barcodes.distinctBy { getUniqueBarcodeUUID(it) }
                }
            }

            if (barcodes.isEmpty()) return@runBlocking
            val actions = barcodes
                .map { processBarcodeItem(it) }
                .flatten()

            // One beep per frame, however many actions it produced.
            if (actions.isNotEmpty()) playBleepSound()
            // Each action is emitted in its own coroutine, and awaitAll waits for all of them.
            actions.map { viewModelScope.async { barcodeActions.emit(it) } }.awaitAll()
        }

    /**
     * A new ID is added, a listed ID in COUNTING mode may count up, and a listed ID in UNIQUE mode
     * is ignored.
     */
    private suspend fun processBarcodeItem(barcodeItem: BarcodeItem): List<BarcodeAction> {
        val uuid = getUniqueBarcodeUUID(barcodeItem)
        return if (barcodesInTheList.value.contains(uuid)) {
            val data = scannedBarcodes.value[uuid] ?: return emptyList()
            when (useCase.mode) {
                MultipleBarcodesScanningMode.COUNTING -> addCountedBarcode(uuid, data)

                MultipleBarcodesScanningMode.UNIQUE -> emptyList()
            }
        } else addNewBarcode(uuid, barcodeItem)
    }

    private suspend fun addCountedBarcode(
        uuid: String,
        data: BarcodeFormattedData
    ): List<BarcodeAction> {
        val timestamp = data.timestamp
        // With countingRepeatDelay 1000, timestamp 5000 and a current time of 5600, the difference
        // is 600, so the scan is ignored. At 6200 it counts. A null timestamp always counts.
        return if (timestamp != null && currentSyncTimeMillis() - timestamp < useCase.countingRepeatDelay) {
            emptyList()
        } else {
            listOf(BarcodeAction.UpdateTimestamp(uuid), BarcodeAction.CounterUp(uuid))
        }
    }

    /**
     * The ID is listed before its actions are emitted, so later items in the same frame already
     * see it.
     */
    private suspend fun addNewBarcode(uuid: String, barcodeItem: BarcodeItem): List<BarcodeAction> {
        barcodesInTheList.update { it + uuid }
        // An entry that is already in the map is reused and reset to a count of 1 instead of being
        // added again.
        return if (scannedBarcodes.value[uuid] != null) listOf(
            BarcodeAction.UpdateTimestamp(uuid),
            BarcodeAction.SetCount(uuid, 1)
        ) else listOf(BarcodeAction.AddBarcode(barcodeItem, 1, true))
    }

    override suspend fun processAction(action: UiAction) {
        // Counter actions pass straight through to barcodeActions; the private actions below are
        // handled here.
        when (action) {
            is BarcodeAction.CounterUp -> barcodeActions.emit(BarcodeAction.CounterUp(action.uuid))
            is BarcodeAction.CounterDown -> barcodeActions.emit(BarcodeAction.CounterDown(action.uuid))
            is BarcodeEditCount -> {
                val uuid = action.uuid
                // Unknown IDs are ignored, and UNIQUE mode never opens the count dialog.
                val barcodeData = scannedBarcodes.value[uuid] ?: return
                when (useCase.mode) {
                    MultipleBarcodesScanningMode.COUNTING ->
                        countEditDialog.value = ManualEditDialogData(uuid, barcodeData.count)

                    MultipleBarcodesScanningMode.UNIQUE -> Unit
                }
            }

            is BarcodeSetCount -> {
                val uuid = action.uuid
                // A count for an unknown ID is dropped and the dialog stays open.
                scannedBarcodes.value[uuid] ?: return
                barcodeActions.emit(BarcodeAction.SetCount(uuid, action.count))
                countEditDialog.value = null
            }

            is BarcodeDeleteItem -> barcodeActions.emit(BarcodeAction.DeleteBarcode(action.uuid))
            is BarcodeSubmit -> {
                // Checks that the list has entries, not that the total count is positive.
                if (barcodes.value.isEmpty() && !useCase.allowEmptySubmission) return
                // The cast throws if zoomState does not hold a ZoomCameraValue; items without
                // barcodeItem are left out of the result.
                _resultFlow.emit(
                    BarcodeScannerUiResult(
                            selectedZoomFactor = (zoomState.value as ZoomCameraValue).zoomFactor.toDouble(), items =
                            barcodes.value.mapNotNull { it.barcodeItem?.toV2(it.count) }
                    )
                )
                // In continuous mode the screen stays open, so the list, the scanned entries and
                // the mappings are reset and the start delay runs again.
                if (enableContinuousScanning) {
                    setInitialScanDelay()
                    barcodesInTheList.value = emptySet()
                    resetScannedBarcodes()
                    resetMapping()
                }
            }

            is BarcodeClearAll -> {
                // The local list is cleared first so that highlighting and the derived flows empty
                // even before ClearAll is handled.
                barcodesInTheList.value = emptySet()
                barcodeActions.emit(BarcodeAction.ClearAll)
            }

            is BarcodeRetryMapping -> {
                // Hiding the dialog first lets frames be processed again while the retry runs.
                showErrorDialog.value = false
                onRetryErrorClicked()
            }

            is BarcodeArClicked -> {
                val uuid = getUniqueBarcodeUUID(action.barcodeItem)
                when (useCase.mode) {
                    MultipleBarcodesScanningMode.COUNTING -> proceedCountingModeArClick(uuid)
                    MultipleBarcodesScanningMode.UNIQUE -> proceedUniqueModeArClick(uuid)
                }
            }

            is BarcodeCancelCounter -> {
                countEditDialog.value = null
            }

            is BarcodeCancelError -> {
                showErrorDialog.value = false
                // Deletes every errored entry, whether or not it is listed.
                scannedBarcodes.value
                    .filterValues { it.isError }
                    .keys.forEach { uuid -> barcodeActions.emit(BarcodeAction.DeleteBarcode(uuid)) }
            }

            else -> {}
        }
    }

    /**
     * An empty list skips the submit path and closes the screen.
     */
    override fun submitCurrentResult() {
        viewModelScope.launch {
            if (barcodes.value.isNotEmpty())
                actions.emit(BarcodeSubmit)
            else forceClose()
        }
    }

    /**
     * A tap toggles membership. A listed ID is removed, an unlisted one is added only when its
     * entry mapped without error, and an ID with no entry is ignored.
     */
    private suspend fun proceedUniqueModeArClick(uuid: String) {
        if (barcodesInTheList.value.contains(uuid)) {
            barcodesInTheList.update { it - uuid }
        } else {
            val data = scannedBarcodes.value[uuid] ?: return
            if (data.isError.not()) {
                barcodesInTheList.update { it + uuid }
                playBleepSound()
            } else {
                showErrorDialog.value = true
            }
        }
    }

    /**
     * Each tap adds one. Refreshing the timestamp stops an automatic scan of the same code from
     * counting again within countingRepeatDelay.
     */
    private suspend fun proceedCountingModeArClick(uuid: String) {
        val data = scannedBarcodes.value[uuid] ?: return
        if (data.isError.not()) {
            barcodeActions.emit(BarcodeAction.CounterUp(uuid))
            barcodeActions.emit(BarcodeAction.UpdateTimestamp(uuid))
            barcodesInTheList.update { it + uuid }
            playBleepSound()
        } else {
            showErrorDialog.value = true
        }
    }

    /**
     * The value is 0 only for COUNTING mode with the AR overlay visible; otherwise it is 1.
     */
    override val initialCount: Int
        get() = when (useCase.mode) {
            MultipleBarcodesScanningMode.COUNTING -> if (useCase.arOverlay.visible) 0 else 1
            MultipleBarcodesScanningMode.UNIQUE -> 1
        }

    /**
     * Only listed items are highlighted.
     */
    override fun shouldHighlight(barcodeItem: BarcodeItem): Boolean =
        barcodesInTheList.value.contains(getUniqueBarcodeUUID(barcodeItem))

    override fun onArBarcodeItemClick(barcodeItem: BarcodeItem) {
        viewModelScope.launch {
            actions.emit(BarcodeArClicked(barcodeItem))
        }
    }

    /**
     * Keeps the list set in step when an entry is deleted.
     */
    override suspend fun onDeleteBarcode(uuid: String) {
        barcodesInTheList.update { it - uuid }
    }

    fun onClearClick() {
        viewModelScope.launch {
            actions.emit(BarcodeClearAll)
        }
    }

    fun onSubmitClick() {
        viewModelScope.launch {
            actions.emit(BarcodeSubmit)
        }
    }

    fun onItemDelete(uuid: String) {
        viewModelScope.launch {
            actions.emit(BarcodeDeleteItem(uuid))
        }
    }

    fun onCounterMinus(uuid: String) {
        viewModelScope.launch {
            actions.emit(BarcodeAction.CounterDown(uuid))
        }
    }

    fun onCounterPlus(uuid: String) {
        viewModelScope.launch {
            actions.emit(BarcodeAction.CounterUp(uuid))
        }
    }

    fun onCounterManual(uuid: String) {
        viewModelScope.launch {
            actions.emit(BarcodeEditCount(uuid))
        }
    }

    override suspend fun onBarcodeDataError(uuid: String) {
        // Errors for unlisted IDs do not open the dialog.
        if (barcodesInTheList.value.contains(uuid)) {
            showErrorDialog.value = true
        }
    }

    fun onSetBarcodeCounter(uuid: String, count: Int) {
        // The dialog callbacks launch on the injected dispatcher.
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeSetCount(uuid, count))
        }
    }

    fun onCancelBarcodeCounter() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeCancelCounter)
        }
    }

    fun onCancelErrorDialogClick() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeCancelError)
        }
    }

    fun onRetryErrorDialogClicked() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeRetryMapping)
        }
    }

    /**
     * Back closes the error dialog first, then the count dialog, and returns false for both; only
     * with no dialog open does the base class decide.
     */
    override fun goBack(): Boolean = if (showErrorDialog.value) {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeCancelError)
        }
        false
    } else if (showCountEditDialog.value) {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeCancelCounter)
        }
        false
    } else super.goBack()

    /**
     * These private actions are emitted to actions and come back through processAction.
     */
    private class BarcodeSetCount(val uuid: String, val count: Int) : UiAction

    private class BarcodeDeleteItem(val uuid: String) : UiAction

    private class BarcodeEditCount(val uuid: String) : UiAction

    private object BarcodeClearAll : UiAction

    private object BarcodeCancelCounter : UiAction
}
