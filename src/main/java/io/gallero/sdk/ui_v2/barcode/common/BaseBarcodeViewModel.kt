/*
 * Keeps the list of scanned barcodes behind the barcode scanner screens and changes it mostly
 * through one queue of BarcodeAction values, which a single collector started in init applies one
 * after another in the view model scope. Adding a barcode builds its display data and then queues
 * a mapping step. If a mapper is set, that step loads the title, subtitle and image once per uuid,
 * within a timeout. It caches the result and marks the entry as loading, done or failed.
 * Subclasses react through the open suspend hooks, and timeouts, force close and image conversion
 * failures reach the screen through closeAction. Top-level helpers pick the barcode nearest the
 * frame center and turn the callback-based mapper into a suspend call.
 */
package io.gallero.sdk.ui_v2.barcode.common

import android.graphics.Bitmap
import android.graphics.PointF
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.entity.ResultPoint
import io.gallero.sdk.barcode.getTextWithExtension
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.common.mappers.getName
import io.gallero.sdk.ui_v2.barcode.common.mappers.toV2
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingErrorCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingResultCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.ExpectedBarcode
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.activity.IForceCloseCallback
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import io.gallero.sdk.ui_v2.common.utils.currentSyncTimeMillis
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

abstract class BaseBarcodeViewModel(
    cameraConfiguration: CameraConfiguration,
    val nativeConfiguration: BarcodeNativeConfiguration,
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
    cameraConfiguration.orientationLockMode,
    cameraConfiguration.cameraPreviewMode,
    cameraConfiguration.cameraPreviewAspectRatio,
    flashAvailable,
    cameraConfiguration.fpsLimit,
    cameraConfiguration.cameraLiveScannerResolution,
), IForceCloseCallback {
    /**
     * Holds the coroutine of the beep now playing, and playBleepSound starts no new beep while it
     * is active; the job sets this back to null when it ends.
     */
    var beepJob: Job? = null
    /** Barcode Scanning Result */
    protected val _resultFlow = MutableSharedFlow<BarcodeScannerUiResult>(replay = 1)
    /**
     * The backing flow replays one value, so a collector that subscribes after the result was
     * emitted still receives it.
     */
    val resultFlow: SharedFlow<BarcodeScannerUiResult> = _resultFlow

    /** Close Action */
    protected val _closeAction = MutableSharedFlow<Result.Failure>(replay = 1)
    /**
     * Also replays one value, so a close request emitted before the screen collects is not missed.
     */
    val closeAction: SharedFlow<Result.Failure> = _closeAction

    /**
     * No replay and room for 100 pending actions, so an emitter suspends only once 100 actions
     * wait for the collector. Actions emitted from inside the collector are queued and handled
     * after the current one.
     */
    protected val barcodeActions = MutableSharedFlow<BarcodeAction>(replay = 0, extraBufferCapacity = 100)
    /**
     * Stays false until setInitialScanDelay turns it on, either at once or after the configured
     * delay.
     */
    protected val frameHandlerEnabled = MutableStateFlow(false)
    /**
     * Keyed by getUniqueBarcodeUUID. Each change assigns a new map, so the StateFlow sees a new
     * value every time.
     */
    protected var scannedBarcodes = MutableStateFlow<Map<String, BarcodeFormattedData>>(mapOf())
    /**
     * At most one mapping job per uuid: mapDataForBarcodeItem skips a uuid that is present, and
     * each job removes its own entry when it ends.
     */
    protected var barcodeMappingJobs = MutableStateFlow<Map<String, Job>>(mapOf())
    /**
     * Cache of mapper results by uuid. A cache hit skips the mapper and the loading state, and
     * only resetMapping clears it.
     */
    private val barcodeMappedData: MutableMap<String, BarcodeMappedData> = mutableMapOf()

    abstract val configuration: BarcodeScannerScreenConfiguration
    /**
     * When null, entries are not marked loading, and mapping only calls onBarcodeDataLoaded.
     */
    abstract val barcodeItemMapper: BarcodeItemMapper?
    abstract var frameHandler: BarcodeScannerFrameHandler?
    abstract val barcodeInfoMapping: BarcodeInfoMapping?
    protected val enableContinuousScanning = nativeConfiguration.enableContinuousScanning

    /**
     * Prepares the beeper and starts the one collector that applies every queued action for the
     * lifetime of viewModelScope.
     */
    init {
        beeper.setUp()
        barcodeActions.onEach {
            when (it) {
                is BarcodeAction.AddBarcode -> addBarcodeItem(it)
                is BarcodeAction.CounterDown -> {
                    // Example: a count of 3 becomes 2, while a count of 1 or less queues
                    // DeleteBarcode, so the entry is removed and onDeleteBarcode still runs.
                    val uuid = it.uuid
                    val data = scannedBarcodes.value[uuid]
                    if (data != null) {
                        if (data.count <= 1) {
                            barcodeActions.emit(BarcodeAction.DeleteBarcode(uuid))
                        } else {
                            scannedBarcodes.value =
                                scannedBarcodes.value + (uuid to data.copy(count = data.count - 1))
                        }
                    }
                }

                is BarcodeAction.CounterUp -> {
                    // The count rises only for a known uuid, but onBarcodeCounterUp is called
                    // either way.
                    val uuid = it.uuid
                    val data = scannedBarcodes.value[uuid]
                    if (data != null) {
                        scannedBarcodes.value =
                            scannedBarcodes.value + (uuid to data.copy(count = data.count + 1))
                    }
                    onBarcodeCounterUp(uuid)
                }

                is BarcodeAction.UpdateFormattedData -> {
                    // Applied only while the entry exists, so a mapping result that arrives after
                    // a delete or clear does not bring the entry back.
                    if (scannedBarcodes.value[it.uuid] != null) {
                        scannedBarcodes.value =
                            scannedBarcodes.value + (it.uuid to it.data)
                    }
                }

                is BarcodeAction.DeleteBarcode -> {
                    scannedBarcodes.value -= it.uuid
                    onDeleteBarcode(it.uuid)
                }

                is BarcodeAction.ClearAll -> {
                    // Running mapping jobs are cancelled, but barcodeMappedData stays filled, so a
                    // barcode scanned again reuses its earlier mapping.
                    barcodeMappingJobs.value.forEach { w -> w.value.cancel() }
                    barcodeMappingJobs.value = emptyMap()
                    scannedBarcodes.value = emptyMap()
                }

                is BarcodeAction.UpdateTimestamp -> {
                    // Only a known uuid gets a new timestamp.
                    val uuid = it.uuid
                    val data = scannedBarcodes.value[uuid]
                    if (data != null) {
                        scannedBarcodes.value =
                            scannedBarcodes.value + (uuid to data.copy(
                                timestamp = currentSyncTimeMillis()
                            ))
                    }
                }

                is BarcodeAction.UpdateImage -> {
                    // Replaces only the bitmap of a known entry and leaves the other fields as
                    // they are.
                    val uuid = it.uuid
                    val barcodeImage = it.image

                    val data = scannedBarcodes.value[uuid]
                    if (data != null) {
                        scannedBarcodes.value =
                            scannedBarcodes.value + (uuid to data.copy(barcodeImageBitmap = barcodeImage))
                    }
                }

                is BarcodeAction.SetCount -> {
                    // The count is stored as given, with no check of its range, and the hook runs
                    // even when the uuid is unknown.
                    val uuid = it.uuid
                    val count = it.count
                    val data = scannedBarcodes.value[uuid]
                    if (data != null) {
                        scannedBarcodes.value =
                            scannedBarcodes.value + (uuid to data.copy(count = count))
                    }
                    onBarcodeCounterSetupUp(uuid, count)
                }

                is BarcodeAction.RegisterExpectedBarcode -> {
                    onRegisterExpectedBarcode(it.barcodeItem)
                }

                is BarcodeAction.MapBarcode -> {
                    // Mapping runs inside the collector, but it only launches a job, so the queue
                    // does not wait for the mapper.
                    mapDataForBarcodeItem(it.barcodeItem)
                }
            }

        }.launchIn(viewModelScope)
    }

    /** callbacks */
    protected open suspend fun onRegisterExpectedBarcode(expectedBarcode: ExpectedBarcode) {
    }

    /**
     * Default hooks do nothing, and subclasses override them to react after the matching action
     * has been applied.
     */
    protected open suspend fun onBarcodeCounterUp(uuid: String) {

    }

    protected open suspend fun onBarcodeCounterSetupUp(uuid: String, newValue: Int) {

    }

    protected open suspend fun onDeleteBarcode(uuid: String) {
    }

    /** Events */
    internal open suspend fun addBarcodeItem(action: BarcodeAction.AddBarcode) {
        // A uuid that is already stored is left as it is, so scanning the same barcode again
        // changes neither its count nor its timestamp.
        val barcodeItem = action.barcodeItem
        val uuid = getUniqueBarcodeUUID(barcodeItem)
        // don't override
        val oldData = scannedBarcodes.value[uuid]
        if (oldData == null) {
            // we have a new result
            val timestamp = if (action.withTimeStamp) currentSyncTimeMillis() else null
            val formattedData = getNewBarcodeData(barcodeItem = barcodeItem).copy(timestamp = timestamp, count = action.count)
            scannedBarcodes.value = scannedBarcodes.value + (uuid to formattedData)
            // Queued rather than called, so mapping starts only after this new entry is stored.
            barcodeActions.emit(BarcodeAction.MapBarcode(barcodeItem = barcodeItem))
        }
    }

    /**
     * Maps every entry flagged isError again, directly and not through the queue. Entries without
     * a barcodeItem are skipped.
     */
    open suspend fun onRetryErrorClicked() {
        val errorItems = scannedBarcodes.value.filterValues {
            it.isError
        }.values
        errorItems.forEach {
            val barcodeItem = it.barcodeItem ?: return@forEach
            mapDataForBarcodeItem(barcodeItem = barcodeItem)
        }
    }

    /** Data mapping methods */
    protected open suspend fun onBarcodeDataError(uuid: String) {
    }

    protected open suspend fun onBarcodeDataLoaded(uuid: String) {

    }

    /**
     * The text from getTextWithExtension joined to the format name. Example: text ABC with format
     * QR_CODE gives ABC_QR_CODE, and a null format gives ABC_null.
     */
    protected open fun getUniqueBarcodeUUID(item: BarcodeItem): String {
        return "${item.getTextWithExtension()}_${item.format?.name}"
    }

    suspend fun mapDataForBarcodeItem(barcodeItem: BarcodeItem) {
        // we already have mappingJob running, ignore
        val uuid = getUniqueBarcodeUUID(barcodeItem)
        val mapper = barcodeItemMapper
        // Without a mapper the shown data is final, so only the loaded hook is called.
        if (mapper == null) {
            viewModelScope.launch {
                onBarcodeDataLoaded(uuid)
            }
        } else {
            if (!barcodeMappingJobs.value.contains(uuid)) {
                // Returns if the barcode was never added, because there is no entry to update.
                val oldData = scannedBarcodes.value[uuid] ?: return
                // Started lazily so that the job is stored in barcodeMappingJobs before its body
                // runs. Otherwise its finally block could run first and leave a stale entry that
                // blocks later retries.
                val mappingJob = viewModelScope.launch(dispatcher, start = CoroutineStart.LAZY) {
                    try {
                        // The 5000 ms timeout covers only a cache miss. withTimeoutOrNull returns
                        // null on timeout, and the throw turns that into the error path below.
                        val mappedData = barcodeMappedData[uuid] ?: withTimeoutOrNull(mappingTimeout) {
                            withContext(dispatcher) {
                                // Shows the loading state through the queue and clears any earlier
                                // error before the mapper is asked.
                                val loadingData =
                                    oldData.copy(isLoading = true, isError = false)
                                barcodeActions.emit(
                                    BarcodeAction.UpdateFormattedData(
                                        uuid, loadingData
                                    )
                                )
                                val mappedData =
                                    loadData(
                                        mapper,
                                        barcodeItem.toV2(1)
                                    )
                                // Cached before the result is applied, so a retry after a later
                                // failure does not call the mapper again.
                                barcodeMappedData[uuid] = mappedData
                                mappedData
                            }
                        } ?: throw IllegalStateException("Mapping timeout")
                        // Starts from the current entry so that count or timestamp changes made
                        // during mapping are kept. The snapshot is used only if the entry is gone,
                        // and the update is then dropped anyway.
                        val newData = (scannedBarcodes.value[uuid] ?: oldData).copy(
                            title = mappedData.title,
                            subtitle = mappedData.subtitle,
                            barcodeImage = mappedData.barcodeImage,
                            isLoading = false,
                            isError = false,
                        )

                        barcodeActions.emit(
                            BarcodeAction.UpdateFormattedData(
                                uuid, newData
                            )
                        )
                        onBarcodeDataLoaded(uuid)
                    } catch (cancellation: CancellationException) {
                        // Cancellation from ClearAll, resetMapping or the scope is passed on and
                        // not shown as a mapping error.
                        throw cancellation
                    } catch (throwable: Throwable) {
                        // Timeouts and mapper error callbacks end here. The entry is flagged
                        // isError so that onRetryErrorClicked can pick it up.
                        LoggerProvider.getLogger().e(TAG, "Mapping error for barcode item: $barcodeItem :${throwable.message}")
                        barcodeActions.emit(
                            BarcodeAction.UpdateFormattedData(
                                uuid, (scannedBarcodes.value[uuid] ?: oldData).copy(
                                    isLoading = false,
                                    isError = true
                                )
                            )
                        )
                        onBarcodeDataError(uuid)
                    } finally {
                        // Removing this job's own uuid entry lets a later retry start a new job.
                        // This runs on success, on error and on cancellation.
                        val job = coroutineContext[Job]
                        // Removes the entry only if it still points to this job, so a newer job
                        // stored for the same uuid after a reset stays registered.
                        barcodeMappingJobs.update { jobs -> if (jobs[uuid] === job) jobs - uuid else jobs }
                    }
                }
                // Stored first and started second, which is why the job was created lazily.
                barcodeMappingJobs.update { it + (uuid to mappingJob) }
                mappingJob.start()
            }
        }
    }

    /**
     * The timeout is in milliseconds, and zero or a negative value turns it off. The timer is not
     * cancelled by scanning and ends only with the scope.
     */
    protected fun setUpAutoCancelTimeout() {
        if (configuration.timeouts.autoCancelTimeout > 0) {
            viewModelScope.launch(dispatcher) {
                delay(configuration.timeouts.autoCancelTimeout.toLong())
                _closeAction.emit(Result.TimeoutError("Canceled by time out"))
            }
        }
    }

    protected fun setInitialScanDelay() {
        // Scanning is turned off first, so calling this again restarts the delay.
        frameHandlerEnabled.value = false
        if (configuration.timeouts.initialScanDelay > 0) {
            viewModelScope.launch(dispatcher) {
                delay(configuration.timeouts.initialScanDelay.toLong())
                frameHandlerEnabled.value = true
            }
        } else {
            frameHandlerEnabled.value = true
        }
    }

    /**
     * Emits on the replaying close flow from a coroutine, because this override cannot suspend.
     */
    override fun forceClose() {
        viewModelScope.launch {
            _closeAction.emit(Result.OperationCanceledError("Force close invoked"))
        }
    }

    /** Getters */
    abstract fun onArBarcodeItemClick(barcodeItem: BarcodeItem)

    /**
     * An unknown barcode gets fresh data at once, and an AddBarcode without a timestamp is queued.
     * Repeated calls before it runs queue duplicates, but addBarcodeItem ignores a uuid it already
     * stores.
     */
    internal open fun getFormattedData(barcodeItem: BarcodeItem): BarcodeFormattedData {
        val barcodeFormatData = scannedBarcodes.value[getUniqueBarcodeUUID(barcodeItem)]
        return barcodeFormatData ?: getNewBarcodeData(barcodeItem).also {
            viewModelScope.launch(dispatcher) {
                barcodeActions.emit(
                    BarcodeAction.AddBarcode(
                        barcodeItem = barcodeItem,
                        count = initialCount,
                        withTimeStamp = false
                    )
                )
            }
        }
    }

    /**
     * If the source image cannot become a bitmap, the failure is sent to closeAction, and the data
     * is still returned without a bitmap.
     */
    internal fun getNewBarcodeData(barcodeItem: BarcodeItem): BarcodeFormattedData {
        var barcodeImage: Bitmap? = null
        if (barcodeItem.sourceImage != null) {
            when (val result = barcodeItem.sourceImage?.toBitmap()) {
                is Result.Success -> {
                    barcodeImage = result.data
                }
                is Result.Failure -> {
                    viewModelScope.launch {
                        _closeAction.emit(result)
                    }
                }
                null -> {
                }
            }
        }
        // Title and subtitle start as the barcode text and format name, and a mapper result later
        // replaces them, together with barcodeImage.
        return BarcodeFormattedData(
            uuid = getUniqueBarcodeUUID(barcodeItem),
            title = barcodeItem.getTextWithExtension(),
            subtitle = barcodeItem.format?.getName().orEmpty(),
            barcodeImage = "BARCODE_IMAGE",
            barcodeImageBitmap = barcodeImage,
            count = initialCount,
            isLoading = isLoadingDefault(),
            barcodeItem = barcodeItem
        )
    }

    /**
     * Entries start in the loading state only when a mapper will fill them.
     */
    private fun isLoadingDefault(): Boolean {
        return barcodeItemMapper != null
    }

    /**
     * Count given to newly added entries, and subclasses may override it.
     */
    protected open val initialCount: Int
        get() = 1

    /**
     * By default no barcode is highlighted.
     */
    open fun shouldHighlight(barcodeItem: BarcodeItem): Boolean {
        return false
    }

    /** Beep & Vibration */
    protected fun setupBeeper(beepConfig: Sound, vibrationEnabled: Boolean) {
        // The sound type selects the raw resource that the beeper plays.
        when (beepConfig.soundType) {
            SoundType.MODERN_BEEP -> this.beeper.setBleepResId(io.gallero.sdk.ui_v2.common.R.raw.bleep_modern)
            SoundType.CLASSIC_BEEP -> this.beeper.setBleepResId(io.gallero.sdk.base.R.raw.bleep)
        }
        this.beeper.bleepEnabled = beepConfig.successBeepEnabled
        this.beeper.vibrationEnabled = vibrationEnabled
    }

    /*
     * To avoid multiple beeps we check for existing beeping play,
     * if the previous one is already running - ingone other ones.
     */
    protected suspend fun playBleepSound() {
        // A beep that is still playing makes further calls return at once, so quick repeated scans
        // beep only once.
        if (beepJob != null && beepJob?.isActive == true) {
            return
        }
        beepJob = viewModelScope.launch(dispatcher) {
            beeper.playBleepSound()
            beepJob = null
        }
    }

    /**
     * Cancels all mapping jobs and clears the cache, so the next mapping calls the mapper again.
     * Scanned entries are kept.
     */
    protected fun resetMapping() {
        barcodeMappingJobs.value.forEach { it.value.cancel() }
        barcodeMappingJobs.value = emptyMap()
        barcodeMappedData.clear()
    }

    protected open fun resetScannedBarcodes() {
        scannedBarcodes.value = emptyMap()
    }

    // MARK: - Back navigation handler

    open fun goBack(): Boolean {
        // Override ´go back` logic here
        return true
    }

    /**
     * Releases the beeper set up in init before the base class clears itself.
     */
    override fun onCleared() {
        beeper.release()
        super.onCleared()
    }

    companion object {
        const val TAG = "BarcodeViewModel"
        /**
         * Milliseconds allowed for one mapper call.
         */
        const val mappingTimeout = 5000L
    }
}

/**
 * Returns a barcode item which belongs with the highest likelihood to the main barcode code in the view.
 * In order to find it, we lookup the one which has the smallest averagePointDistanceToFrameCenter.
 *
 * @receiver BarcodeItems from result
 * @param frame Current frame
 * @return The detected barcode item
 */
fun List<BarcodeItem>.getFocusedBarcode(frame: FrameHandler.Frame): BarcodeItem? {
    // Returns null for an empty list, and on a tie it keeps the first item.
    return this
        .minByOrNull { segment -> averagePointDistanceToFrameCenter(segment, frame) }
}

/**
 * Get center of mass of an arbitrary polygon outline defined by [points].
 */
private fun getCenterOfPoints(points: List<PointF>): ResultPoint {
    // Averages the vertices. With an empty list both sums stay 0, and dividing by a size of 0
    // gives NaN.
    var centroidX = 0f
    var centroidY = 0f
    for (point in points) {
        centroidX += point.x
        centroidY += point.y
    }
    return ResultPoint(centroidX / points.size, centroidY / points.size)
}

/**
 * Calculates the distance from the center of the barcode item's points to the frame center.
 *
 * @param item source barcode item
 * @param frame the frame
 * @return distance to the frame center
 */
fun averagePointDistanceToFrameCenter(item: BarcodeItem, frame: FrameHandler.Frame): Float {
    // Example: a 400 by 200 finder rect gives the point (200, 100), while with no rect a 1920 by
    // 1080 frame gives (960, 540).
    val centerOfPoints = getCenterOfPoints(item.quad)
    val finderRect = frame.getFinderRect()

    val frameCenterX = finderRect?.width()?.div(2.0f) ?: (frame.width / 2.0f)
    val frameCenterY = finderRect?.height()?.div(2.0f) ?: (frame.height / 2.0f)
    return ResultPoint.distance(centerOfPoints, ResultPoint(frameCenterX, frameCenterY))
}

suspend fun loadData(
    delegate: BarcodeItemMapper,
    item: BarcodeScannerUiItem
): BarcodeMappedData {
    // Suspends until the mapper calls one of its callbacks. Any mapper error becomes an
    // IllegalStateException, which the mapping job treats as a failure.
    return suspendCancellableCoroutine { continuation ->
        delegate.mapBarcodeItem(
            barcodeItem = item.barcode,
            resultCallback = BarcodeMappingResultCallback { data ->
                continuation.resume(data)
            },
            errorCallback = BarcodeMappingErrorCallback {
                continuation.resumeWithException(IllegalStateException("Mapping failed"))
            }
        )
    }
}
