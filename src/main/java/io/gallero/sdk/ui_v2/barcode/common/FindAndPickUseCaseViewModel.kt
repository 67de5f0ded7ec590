/*
 * Runs a find-and-pick barcode screen. The use case's expected barcodes are placed into the shared
 * scannedBarcodes map with a count of zero. Camera frames go through a BarcodeScannerFrameHandler,
 * and scanned codes that match an entry become BarcodeAction events on barcodeActions that raise
 * counts. UI callbacks emit UiAction objects on actions, and processAction turns them into further
 * barcode actions, dialog changes or a submitted BarcodeScannerUiResult. The list, totals and
 * submit state are StateFlows derived from scannedBarcodes, and any open dialog pauses counting
 * from frames.
 */
package io.gallero.sdk.ui_v2.barcode.common

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.barcode.getTextWithExtension
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.common.mappers.toV2
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.common.model.ManualEditDialogData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.ExpectedBarcode
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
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
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The frame handler and the derived state only work after init has run initViewModel. When
 * scannerWrapper is a failure, that failure is emitted as a close action and no frame handler is
 * created.
 */
internal class FindAndPickUseCaseViewModel(
    override val configuration: BarcodeScannerScreenConfiguration,
    nativeConfiguration: BarcodeNativeConfiguration,
    scannerWrapper: Result<BarcodeScanner>,
    dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController
) : BaseBarcodeViewModel(
    cameraConfiguration = configuration.cameraConfiguration,
    nativeConfiguration = nativeConfiguration,
    dispatcher = dispatcher,
    flashAvailable = flashAvailable,
    beeper = beeper
) {
    companion object {
        /**
         * Milliseconds, passed to setScanningInterval when the frame handler is built in
         * initViewModel.
         */
        private const val DEFAULT_SCANNING_INTERVAL_MS = 10L
    }

    /**
     * The modal currently shown. Any value other than None makes showDialog true and stops scanned
     * frames from being counted.
     */
    sealed class FindAndPickDialog

    object None : FindAndPickDialog()

    /**
     * Set by onSubmitClick when partial-scan alerts are enabled and at least one item is below its
     * expected count.
     */
    object FindAndPickDialogPartial : FindAndPickDialog()

    /**
     * Set by launchSubmissionDialogIfNeeded once every listed item's count equals its expected
     * count.
     */
    object FindAndPickDialogConfirmation : FindAndPickDialog()

    /**
     * Holds the current count and an upper bound for manual editing. The bound is expectedCount,
     * or Int.MAX_VALUE when nothing is expected.
     */
    class FindAndPickDialogEditCount(val data : ManualEditDialogData) : FindAndPickDialog()

    /**
     * These private actions are emitted only by this class's public callbacks and handled in
     * processAction.
     */
    private object BarcodeReset : UiAction

    private class BarcodeDeleteItem(val uuid: String) : UiAction

    private object BarcodeCancelCounter : UiAction

    private class BarcodeEditCount(val uuid: String) : UiAction

    private class BarcodeSetCount(val uuid: String, val count: Int) : UiAction

    private object BarcodeCancelConfirmation : UiAction

    private val _dialog = MutableStateFlow<FindAndPickDialog>(None)
    val dialog: StateFlow<FindAndPickDialog> = _dialog

    /**
     * Started eagerly, so value is current even while nothing collects it.
     */
    val showDialog =
        dialog.map { it != None }
            .stateIn(
                viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = false
            )

    /**
     * This screen requires FindAndPickScanningMode. Any other use case makes this cast throw
     * during construction.
     */
    private val useCase = configuration.useCase as FindAndPickScanningMode

    /**
     * Together with the next flag, this decides in processBarcodeResult whether frames count
     * items. With the overlay visible and automatic selection off, only AR taps count.
     */
    private val arOverlayEnabled = useCase.arOverlay.visible

    private val arOverlayAutoSelectionEnabled = useCase.arOverlay.automaticSelectionEnabled


    /**
     * Assigned in initViewModel. It stays null when the scanner could not be created, so later
     * calls go through safe calls.
     */
    override var frameHandler: BarcodeScannerFrameHandler? = null

    override val barcodeItemMapper: BarcodeItemMapper? = null

    override val barcodeInfoMapping: BarcodeInfoMapping? = null

    /**
     * Frames are counted only while camera permission is granted, the camera is not hovered and no
     * dialog is open. Eager start lets the result handler read value synchronously from the frame
     * thread.
     */
    private var scanProcessingEnabled = combine(
        permissionEnabled,
        cameraHovered,
        dialog
    ) { permission, hovered, currentDialog ->
        permission && !hovered && currentDialog is None
    }.stateIn(
        viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = false
    )

    val barcodes: StateFlow<List<BarcodeFormattedData>> =
        scannedBarcodes
            .map { it.values.toList() }
            .stateIn(
                viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = emptyList()
            )

    /**
     * Sum of all scanned counts. For example, items counted 2 and 3 give 5.
     */
    val count: StateFlow<Int> =
        barcodes
            .map { it.sumOf { barcode -> barcode.count } }
            .stateIn(
                viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = 0
            )

    /**
     * Sum of expected counts. Entries with no expectation add 0.
     */
    val requestedCount: StateFlow<Int> =
        barcodes
            .map { it.sumOf { barcode -> barcode.expectedCount } }
            .stateIn(
                viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = 0
            )

    /**
     * && binds tighter than ||, so the rule reads (count > 0 and partial allowed) or count >=
     * requested. Example: with 4 requested and 1 counted, the button is enabled only if partial
     * scans are allowed. With nothing requested and nothing counted, 0 >= 0 enables it.
     */
    val submitButtonEnabled: StateFlow<Boolean> =
        combine(
            count,
            requestedCount
        ) { count, requestedCount ->
            count > 0 && useCase.allowPartialScan || count >= requestedCount
        }.stateIn(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = false
        )

    /**
     * Invoked by the frame handler for each scanned frame. A successful result is counted only
     * when processing is enabled and barcodes were found.
     */
    private val resultHandler: BarcodeScannerFrameHandler.ResultHandler =
        BarcodeScannerFrameHandler.ResultHandler { result, frame ->
            var scanResult: Result<BarcodeScannerResult> = result
            if (result is Result.Success) {
                try {
                    val data = result.data
                    if (scanProcessingEnabled.value && data.barcodes.isNotEmpty()) {
                        processBarcodeResult(data, frame)
                    }
                } catch (failure: Result.Failure) {
                    // a failure raised while processing keeps the original result
                } catch (e: Throwable) {
                    // Any other exception thrown while counting replaces the success with an
                    // UnknownError, which then closes the screen below.
                    scanResult = Result.UnknownError(e.message ?: "Unknown error")
                }
            }

            val failure = scanResult
            // Cancellation is not reported. Any other failure stops the frame handler and is
            // emitted on _closeAction.
            if (failure is Result.Failure && failure !is Result.OperationCanceledError) {
                try {
                    frameHandler?.setEnabled(false)

                    // emit suspends, so it is launched in viewModelScope from this non-suspending
                    // callback.
                    viewModelScope.launch {
                        _closeAction.emit(failure)
                    }
                } catch (e: Throwable) {
                    // errors while reporting the failure are ignored
                }
            }
            false
        }

    init {
        if (scannerWrapper is Result.Failure) {
            viewModelScope.launch {
                _closeAction.emit(scannerWrapper)
            }
        } else {
            // getOrThrow cannot throw here because the failure case was handled above.
            initViewModel(scannerWrapper.getOrThrow())
        }
    }

    /**
     * Order of setup: prefill expected items, set up sound and the auto-cancel timeout, configure
     * the scanner, build the frame handler, bind its enabled state, then apply the initial scan
     * delay.
     */
    private fun initViewModel(scanner: BarcodeScanner) {
        // prefill FindAndPick data
        viewModelScope.launch {
            // Each expected barcode is registered concurrently. Entries with the same barcodeValue
            // share one key, so only one of them remains.
            useCase.expectedBarcodes
                .map { expectedBarcode ->
                    viewModelScope.async {
                        onRegisterExpectedBarcode(expectedBarcode)
                    }
                }.awaitAll()
        }

        setupBeeper(configuration.sound, configuration.vibration.enabled)

        setUpAutoCancelTimeout()

        // apply changes the scanner configuration object held by the screen configuration itself.
        // The local val hides the property of the same name for the rest of this method.
        val configuration = this.configuration.scannerConfiguration.apply {
            if (useCase.arOverlay.visible) {
                optimizedForOverlays = true
            }
        }

        scanner.setConfiguration(configuration)
        frameHandler = BarcodeScannerFrameHandler(scanner).apply {
            setScanningInterval(DEFAULT_SCANNING_INTERVAL_MS)
            addResultHandler(resultHandler)
        }
        // frameHandlerEnabled comes from the base class. Each emission turns frame processing on
        // or off for as long as viewModelScope lives.
        frameHandlerEnabled
            .onEach { frameHandler?.setEnabled(it) }
            .launchIn(viewModelScope)

        setInitialScanDelay()
    }

    /**
     * runBlocking keeps the frame callback waiting until every resulting action has been emitted.
     */
    private fun processBarcodeResult(
        data: BarcodeScannerResult,
        frame: FrameHandler.Frame,
    ): Unit = runBlocking {
        if (arOverlayEnabled && arOverlayAutoSelectionEnabled.not()) {
            return@runBlocking
        }
        val result = data.barcodes
        if (result.isEmpty()) {
            return@runBlocking
        }

        // distinctBy on the uuid makes a code that appears several times in one frame count at
        // most once for that frame. The bleep plays once per frame when any action results.
        result
            .distinctBy {
                getUuid(it)
            }
            .map {
                processBarcodeItem(it)
            }
            .flatten()
            .also { collected ->
                if (collected.isNotEmpty()) {
                    playBleepSound()
                }
            }.map { action ->
                viewModelScope.async {
                    barcodeActions.emit(action)
                }
            }.awaitAll()
    }

    /**
     * The uuid is the expected barcodeValue, and the title falls back to that value. Every
     * registered item starts at count 0 with no scanned BarcodeItem.
     */
    override suspend fun onRegisterExpectedBarcode(
        expectedBarcode: ExpectedBarcode,
    ) {
        val uuid = getUuid(expectedBarcode)
        val barcodeElement =
            BarcodeFormattedData(
                uuid = uuid,
                title = expectedBarcode.title ?: expectedBarcode.barcodeValue,
                subtitle = "",
                barcodeImage = expectedBarcode.image,
                count = 0,
                expectedCount = expectedBarcode.count,
                isError = false,
                isLoading = false,
                barcodeItem = null,
            )

        // += builds a new map and assigns it, so the StateFlow emits. An existing entry with the
        // same uuid is replaced, which resets its count to 0.
        scannedBarcodes.value += uuid to barcodeElement
    }

    /**
     * Only codes already in scannedBarcodes produce actions; a code with no entry returns an empty
     * list. The actions are CounterUp, an optional UpdateImage and UpdateTimestamp, in that order.
     */
    private fun processBarcodeItem(barcodeItem: BarcodeItem): List<BarcodeAction> {
        val uuid = getUuid(barcodeItem)
        val action = arrayListOf<BarcodeAction>()

        scannedBarcodes.value[getUuid(barcodeItem)]
            ?.let { found ->
                if (found.timestamp?.let { currentSyncTimeMillis() - it < useCase.countingRepeatDelay } == true) {
                    return emptyList()
                }
                // Cap: with expectedCount 3, an item at count 3 is skipped. An expectedCount of 0
                // means no cap.
                if (found.expectedCount > 0 && found.count >= found.expectedCount) {
                    return emptyList()
                }
                action += BarcodeAction.CounterUp(uuid)
                // A failed bitmap conversion closes the screen through getBitmapFromResult.
                barcodeItem.sourceImage?.toBitmap()?.let {
                    getBitmapFromResult(it)?.let { data ->
                        action += BarcodeAction.UpdateImage(uuid, data)
                    }
                }
                action += BarcodeAction.UpdateTimestamp(uuid)
            }
        return action
    }

    /**
     * Used for overlay items. A known entry is flagged as an error while its count is 0 or less
     * and automatic selection is off. An unknown code gets a fresh, non-error entry with count 0
     * that is not stored in the map.
     */
    override fun getFormattedData(barcodeItem: BarcodeItem): BarcodeFormattedData {
        val found: BarcodeFormattedData? =
            scannedBarcodes.value[getUniqueBarcodeUUID(barcodeItem)]
                ?.let { data ->
                    data.copy(
                        isError = data.count <= 0 && !useCase.arOverlay.automaticSelectionEnabled,
                    )
                }
        return found ?: BarcodeFormattedData(
            uuid = getUuid(barcodeItem),
            title = barcodeItem.text,
            subtitle = "",
            count = 0,
            expectedCount = 0,
            isError = false,
            isLoading = false,
            barcodeItem = barcodeItem
        )
    }

    override suspend fun processAction(action: UiAction) {
        when (action) {
            is BarcodeAction.CounterUp -> {
                // The plus button emits CounterUp directly, with neither the repeat delay nor the
                // expectedCount cap applied at this point.
                barcodeActions.emit(BarcodeAction.CounterUp(action.uuid))
                barcodeActions.emit(BarcodeAction.UpdateTimestamp(action.uuid))
            }
            is BarcodeAction.CounterDown -> {
                // Counting down stops at zero: count 1 becomes 0, and count 0 emits nothing.
                scannedBarcodes.value[action.uuid]?.let { data ->
                    if (data.count > 0) {
                        barcodeActions.emit(BarcodeAction.SetCount(action.uuid, data.count - 1))
                        barcodeActions.emit(BarcodeAction.UpdateTimestamp(action.uuid))
                    }
                }
            }
            is BarcodeEditCount -> {
                val uuid = action.uuid
                // Example: expectedCount 5 gives maxCount 5, and expectedCount 0 gives
                // Int.MAX_VALUE. The dialog opens only for an existing uuid.
                scannedBarcodes.value[uuid]?.let { data ->
                    _dialog.value = FindAndPickDialogEditCount(
                        ManualEditDialogData(
                            uuid = uuid,
                            count = data.count,
                            maxCount = if (data.expectedCount > 0) data.expectedCount else Int.MAX_VALUE
                        )
                    )

                    barcodeActions.emit(BarcodeAction.UpdateTimestamp(action.uuid))
                }
            }
            is BarcodeSetCount -> {
                val uuid = action.uuid
                // The dialog closes only when the uuid still exists. The count is passed on as
                // given.
                scannedBarcodes.value[uuid]
                    ?.let {
                        _dialog.value = None
                        barcodeActions.emit(
                            BarcodeAction.SetCount(
                                uuid,
                                action.count
                            )
                        )
                    }
            }
            is BarcodeDeleteItem -> {
                // Deleting sets the count to 0. The entry stays in the list, so expected items
                // remain visible.
                barcodeActions.emit(BarcodeAction.SetCount(action.uuid, 0))
            }
            is BarcodeSubmit -> {
                // Scanned items are converted with toV2. Entries without a BarcodeItem get a
                // minimal one built from the expected value, or from the uuid when no expected
                // barcode matches. Zero-count entries are therefore included in the result too.
                if (barcodes.value.isNotEmpty()) {
                    _resultFlow
                        .emit(
                            BarcodeScannerUiResult(
                            selectedZoomFactor = (zoomState.value as ZoomCameraValue).zoomFactor.toDouble(), items = barcodes.value.map { data ->
                                    val item: BarcodeScannerUiItem =
                                        data.barcodeItem
                                            ?.let { item ->
                                                item.toV2(count = data.count)
                                            }
                                            ?: useCase.expectedBarcodes.find { getUuid(it) == data.uuid }.let { expected ->
                                                val value = expected?.barcodeValue ?: data.uuid
                                                val item = BarcodeItem(
                                                    null,
                                                    value,
                                                    ByteArray(0),
                                                    emptyList(),
                                                    null,
                                                    emptyList(),
                                                    emptyList(),
                                                    emptyList(),
                                                    emptyList(),
                                                    false,
                                                    null,
                                                    "",
                                                    false,
                                                    false,
                                                    0,
                                                    0.0,
                                                    null,
                                                    0
                                                )
                                                BarcodeScannerUiItem(item, data.count)
                                            }
                                    item
                                }
                            )
                        )

                    // In continuous mode the screen stays open: the scan delay is re-armed and the
                    // list is rebuilt from the expected barcodes.
                    if (enableContinuousScanning) {
                        setInitialScanDelay()

                        resetScannedBarcodes()
                        resetMapping()
                    }
                }
            }
            is BarcodeReset -> {
                // Every count is set to 0 rather than clearing the map, so expected entries
                // survive the reset.
                scannedBarcodes.value.values.forEach {
                    barcodeActions.emit(BarcodeAction.SetCount(it.uuid, 0))
                }
            }
            is BarcodeArClicked -> {
                // The uuid is derived the same way as for scanned frames, so taps and scans count
                // the same entry.
                val uuid = getUniqueBarcodeUUID(action.barcodeItem)
                proceedArClick(uuid, action.barcodeItem)
            }
            is BarcodeCancelCounter -> {
                _dialog.value = None
            }
            is BarcodeCancelConfirmation -> {
                _dialog.value = None
            }
        }
    }

    /**
     * Example: expected 2 and 3 with counts 2 and 3 open the confirmation, while counts 2 and 4 do
     * not. The isNotEmpty check keeps all() on an empty list from being true.
     */
    private suspend fun launchSubmissionDialogIfNeeded(barcodes: List<BarcodeFormattedData>) {
        if (useCase.confirmationAlertDialogEnabled
            && barcodes.all { it.count == it.expectedCount }
            && barcodes.isNotEmpty()
        ) {
            _dialog.value = FindAndPickDialogConfirmation
        }
    }

    /**
     * Both counter hooks ignore the uuid and check the whole list again.
     */
    override suspend fun onBarcodeCounterUp(uuid: String) {
        launchSubmissionDialogIfNeeded(scannedBarcodes.value.values.toList())
    }

    override suspend fun onBarcodeCounterSetupUp(uuid: String, newValue: Int) {
        launchSubmissionDialogIfNeeded(scannedBarcodes.value.values.toList())
    }

    /**
     * After the base reset, the expected barcodes are registered again with count 0. This runs
     * asynchronously in viewModelScope, so it finishes after this method returns.
     */
    override fun resetScannedBarcodes() {
        super.resetScannedBarcodes()

        viewModelScope.launch {
            useCase.expectedBarcodes
                .map { expectedBarcode ->
                    viewModelScope.async {
                        onRegisterExpectedBarcode(expectedBarcode)
                    }
                }.awaitAll()
        }
    }

    /**
     * A tap counts only for a known entry that is not flagged, is below its cap and has automatic
     * selection off. With automatic selection on, frames do the counting instead. Unlike scanning,
     * a failed image here is dropped through getOrNull and does not close the screen.
     */
    private suspend fun proceedArClick(uuid: String, item: BarcodeItem) {
        scannedBarcodes.value[uuid]
            ?.let { data ->
                if (!data.isError && (data.expectedCount <= 0 || data.count < data.expectedCount)
                    && useCase.arOverlay.automaticSelectionEnabled.not()
                ) {
                    item.sourceImage
                        ?.toBitmap()
                        ?.getOrNull()
                        ?.let { bitmapResult ->
                            barcodeActions.emit(BarcodeAction.UpdateImage(uuid, bitmapResult))
                        }

                    barcodeActions.emit(BarcodeAction.UpdateTimestamp(uuid))

                    barcodeActions.emit(BarcodeAction.CounterUp(uuid))
                    playBleepSound()
                }
            }
    }

    /**
     * A failed bitmap ends the session by emitting the failure on _closeAction, and null is
     * returned so no image update is queued.
     */
    private fun getBitmapFromResult(result: Result<Bitmap>): Bitmap? = when (result) {
        is Result.Failure -> {
            viewModelScope.launch {
                _closeAction.emit(result)
            }
            null
        }
        is Result.Success -> {
            result.data
        }
    }

    /**
     * Overlay items are highlighted once their entry has been counted at least once.
     */
    override fun shouldHighlight(barcodeItem: BarcodeItem): Boolean =
        scannedBarcodes.value[getUuid(barcodeItem)]?.let { it.count > 0 } == true

    override fun onArBarcodeItemClick(barcodeItem: BarcodeItem) {
        viewModelScope.launch {
            actions.emit(BarcodeArClicked(barcodeItem))
        }
    }

    fun onResetClick() {
        viewModelScope.launch {
            actions.emit(BarcodeReset)
        }
    }

    fun onConfirmationDiscarded() {
        viewModelScope.launch {
            actions.emit(BarcodeCancelConfirmation)
        }
    }

    fun onSubmitApproved() {
        viewModelScope.launch {
            actions.emit(BarcodeSubmit)
        }
    }

    /**
     * Example: an item expecting 3 with 2 counted opens the partial dialog when that alert is
     * enabled. Otherwise the submission goes ahead directly.
     */
    fun onSubmitClick() {
        viewModelScope.launch {
            if (useCase.partialScannedAlertDialogEnabled &&
                barcodes.value.any {
                    it.count < it.expectedCount
                }
            ) {
                _dialog.value = FindAndPickDialogPartial
            } else {
                actions.emit(BarcodeSubmit)
            }
        }
    }

    /**
     * The list is empty only when no expected barcodes were registered. In that case the screen
     * closes without a result.
     */
    override fun submitCurrentResult() {
        viewModelScope.launch {
            if (barcodes.value.isNotEmpty()) {
                actions.emit(BarcodeSubmit)
            } else {
                forceClose()
            }
        }
    }

    fun onItemReset(uuid: String) {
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

    fun onSetBarcodeCounter(uuid: String, count: Int) {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeSetCount(uuid, count))
        }
    }

    fun onCancelBarcodeCounter() {
        viewModelScope.launch(dispatcher) {
            actions.emit(BarcodeCancelCounter)
        }
    }

    /**
     * An open dialog is dismissed instead of navigating back. Only with no dialog open does the
     * base class handle back.
     */
    override fun goBack(): Boolean {
        return when (dialog.value) {
            is FindAndPickDialogEditCount -> {
                viewModelScope.launch(dispatcher) {
                    actions.emit(BarcodeCancelCounter)
                }
                false
            }
            is FindAndPickDialogPartial,
            is FindAndPickDialogConfirmation -> {
                viewModelScope.launch(dispatcher) {
                    actions.emit(BarcodeCancelConfirmation)
                }
                false
            }
            else -> {
                super.goBack()
            }
        }
    }

    /**
     * Scanned items are keyed by their text with extension. They match an expected item only when
     * this equals its barcodeValue.
     */
    override fun getUniqueBarcodeUUID(item: BarcodeItem): String = getUuid(item)

    private fun getUuid(expectedBarcode: ExpectedBarcode) = expectedBarcode.barcodeValue

    private fun getUuid(barcodeItem: BarcodeItem) = barcodeItem.getTextWithExtension()
}
