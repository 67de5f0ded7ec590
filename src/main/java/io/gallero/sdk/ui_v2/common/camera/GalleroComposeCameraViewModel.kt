package io.gallero.sdk.ui_v2.common.camera

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.CameraLiveScannerResolution
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewAspectRatio
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.components.CameraModuleClickAction
import io.gallero.sdk.ui_v2.common.components.FlashClickAction
import io.gallero.sdk.ui_v2.common.components.ZoomClickAction
import io.gallero.sdk.ui_v2.common.utils.throttleFirst
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

import kotlin.math.max
import kotlin.math.min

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

/**
 * A ViewModel for managing user interactions and configuration settings on the camera screen.
 *
 * This ViewModel provides functionalities for handling camera controls such as toggling flash,
 * adjusting zoom levels, and capturing images. It also manages user-defined preferences for the camera experience,
 * including the zoom steps and flash availability.
 */
open class GalleroComposeCameraViewModel(
    // Initial Configuration parameters
    private val initialCameraModule: CameraModule = CameraModule.BACK,
    private val initialZoomSteps: List<Double> = DEFAULT_ZOOM_STEPS,
    private val defaultZoomFactor: Double = 1.0,
    private val initialTorchEnabled: Boolean = false,
    private val initialMinFocusDistanceLock: Boolean = false,
    private val initialTouchToFocusEnabled: Boolean = false,
    private val initialPinchToZoomEnabled: Boolean = true,
    private val initialSnapAnimationEnabled: Boolean = true,
    private val initialOrientationLockMode: OrientationLockMode = OrientationLockMode.NONE,
    private val initialCameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
    private val initialCameraPreviewAspectRatio: CameraPreviewAspectRatio? = null,
    private val flashAvailable: Boolean,
    private val initialFpsLimit: Int,
    private val initialLiveScannerResolution: CameraLiveScannerResolution,

    val captureQualityPrioritization: CapturePhotoQualityPrioritization = CapturePhotoQualityPrioritization.BALANCED,
    val imageCaptureEnabledForSession: Boolean = true,

    ) : ViewModel() {

    var userGuidanceShown: Boolean = false

    // region - Snap Picture
    /**
     * Handles taking a picture and capturing the current frame.
     */
    val takePictureAction = MutableSharedFlow<TakePictureClickAction>()

    // internal use only
    /**
     * Handles action from controller ui view
     */
    protected val actions = MutableSharedFlow<UiAction>()

    // endregion

    // region - Camera Controls

    /**
     * Handles the permission to use the camera.
     */
    val permissionEnabled = MutableStateFlow(false)

    // --------------------------- UI HANDLERS ----------------------------- //

    val zoomState = MutableStateFlow(ZoomCameraValue(getDefaultZoomValue().toFloat(), true))

    /**
     * Specifies ranges of ZoomRatio supported by CameraControl's setZoomRatio().
     */
    val zoomRange =
        MutableStateFlow(
            ZoomRange(
                max(0.2f, (initialZoomSteps.min()).toFloat()),
                min(100.0f, (initialZoomSteps.max()).toFloat())
            )
        )

    /**
     * Specifies the supported range of zoom values for the camera.
     * Changing this value will adjust the `zoomRange` to stay within the new supported range.
     */
    var supportedZoomRange: ZoomRange = zoomRange.value
        set(value) {
            field = value
            // Narrow the current zoom range into the new supported range so that both ends stay
            // inside it and min never exceeds max. For example, 1..5 against supported 0.5..3
            // gives 1..3. A range of 4..5 against supported 0.5..3 collapses to 3..3.
            zoomRange.value = ZoomRange(
                minZoomRatio = max(min(zoomRange.value.minZoomRatio, value.maxZoomRatio), value.minZoomRatio),
                maxZoomRatio = min(max(zoomRange.value.maxZoomRatio, value.minZoomRatio), value.maxZoomRatio)
            )
            // Pull the current zoom factor back inside the narrowed range so the camera is never
            // left at an unsupported ratio.
            if (zoomState.value.zoomFactor < zoomRange.value.minZoomRatio) {
                zoomState.value = ZoomCameraValue(zoomRange.value.minZoomRatio, true)
            }
            if (zoomState.value.zoomFactor > zoomRange.value.maxZoomRatio) {
                zoomState.value = ZoomCameraValue(zoomRange.value.maxZoomRatio, true)
            }
        }

    /**
     * Internal use only
     */
    val zoomFactorUi: StateFlow<Float> = zoomState.map { it.zoomFactor }.stateIn(viewModelScope, SharingStarted.Eagerly, 1.0f)

    /**
     * Enables or disables the flash. Controls the visibility of the flash in camera view interface.
     */
    val torchEnabled = MutableStateFlow(initialTorchEnabled)

    /**
     * Sets the live analyzed frame size.
     */
    val analyzerFrameSize = MutableStateFlow(initialLiveScannerResolution)

    /**
     * Set a fixed camera preview aspect ratio. A null value sets the aspect ratio based on the preview view.
     *
     * Please note that the preview content may get cropped if this value does not match screen dimensions.
     *
     * Defaults to `null`.
     */
    val cameraPreviewAspectRatio = MutableStateFlow(initialCameraPreviewAspectRatio)

    val snapAnimationEnabled = MutableStateFlow(initialSnapAnimationEnabled)

    /**
     * Whether the flash button is enabled or disabled.
     * In the default implementation, the flash button will be disabled on front camera.
     */
    val flashButtonEnabled = MutableStateFlow(flashAvailable && initialCameraModule != CameraModule.FRONT)

    // region - Camera Configuration
    /**
     * Camera selector.
     */
    val cameraModule = MutableStateFlow(initialCameraModule)

    /**
     * Locks the camera with LENS_FOCUS_DISTANCE equal to 0.
     */
    val minFocusDistanceLock = MutableStateFlow(initialMinFocusDistanceLock)

    /**
     * Enable tap-to-focus.
     */
    val touchToFocusEnabled = MutableStateFlow(initialTouchToFocusEnabled)

    /**
     * Enable pinch-to-zoom.
     */
    val pinchToZoomEnabled = MutableStateFlow(initialPinchToZoomEnabled)

    /**
     * Sets the orientation lock mode.
     */
    val orientationLockMode = MutableStateFlow(initialOrientationLockMode)

    /**
     * Limits the FPS of the live camera pipeline to reduce resource consumption.
     */
    val fpsLimit = MutableStateFlow(initialFpsLimit)

    val cameraPreviewMode = MutableStateFlow(initialCameraPreviewMode)

    val cameraHovered = MutableStateFlow(false)

    // endregion

    val screenState: MutableStateFlow<ScreenState> = MutableStateFlow(ScreenState.Hidden)

    /**
     * Indicates whether camera preview is currently enabled (screen is shown).
     * Returns `true` if permission is granted and screen is visible, `false` otherwise.
     *
     * This state determines if the camera should be active/running based
     * on both permissions and current visibility.
     */
    val previewEnabled = combine(permissionEnabled, screenState) { permission, screen ->
        permission && screen == ScreenState.Shown
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Called when an image was taken on the Compose Camera View.
     *
     * @param image A [ImageRef] containing the taken image and an EXIF reader and writer.
     * @param data Additional information for image the captured image.
     */
    open fun onPictureTaken(image: ImageRef, data: CaptureInfo) {}

    private var preferableZoomSteps: List<Double> = initialZoomSteps
        set(value) {
            val zoomSteps = value.cleanupZoomSteps()
            field = zoomSteps.let {
                if (it.isEmpty()) DEFAULT_ZOOM_STEPS else {
                    if (it.size == 1) it + it.first() else it
                }
            }
            field = value
            if (zoomState.value.zoomFactor < zoomSteps.first()) {
                zoomState.value = ZoomCameraValue(value.first().toFloat(), true)
            } else if (zoomState.value.zoomFactor > zoomSteps.last()) {
                zoomState.value = ZoomCameraValue(value.last().toFloat(), true)
            }
        }

    init {
        // handle only controller action click in this instance
        this.actions.throttleFirst(Constants.Ui.defaultClicksThrottleTimeMs).onEach {
            when (it) {
                FlashClickAction -> {
                    toggleFlashState()
                }

                TakePictureClickAction -> {
                    toggleSnap()
                }

                ZoomClickAction -> {
                    toggleZoomState()
                }

                CameraModuleClickAction -> {
                    toggleCameraMode()
                }

                else -> processAction(it)
            }
        }.launchIn(viewModelScope)
    }

    private fun getDefaultZoomValue(): Double {
        // initialZoomSteps must not be empty, because min() and max() throw NoSuchElementException
        // on an empty list. For example, a default of 1.0 with steps 2 and 5 becomes 2.0.
        return defaultZoomFactor.coerceIn(initialZoomSteps.min(), initialZoomSteps.max())
    }

    /**
     * Pinch values are stored as given, without clamping to zoomRange, and are the only zoom
     * updates marked false.
     */
    fun onPinchToZoom(zoom: Float) {
        zoomState.value = ZoomCameraValue(zoom, false)
    }

    private fun toggleFlashState() {
        torchEnabled.value = !torchEnabled.value
    }

    private fun toggleCameraMode() {
        cameraModule.value =
            when (cameraModule.value) {
                CameraModule.BACK -> CameraModule.FRONT
                CameraModule.FRONT -> CameraModule.BACK
                // BACK_WIDEST also switches to FRONT, so the next toggle returns to BACK, not to
                // BACK_WIDEST.
                CameraModule.BACK_WIDEST -> CameraModule.FRONT
            }

        // The flash button follows the new module and is always disabled for FRONT.
        when (cameraModule.value) {
            CameraModule.BACK -> flashButtonEnabled.value = flashAvailable
            CameraModule.FRONT -> flashButtonEnabled.value = false
            CameraModule.BACK_WIDEST -> flashButtonEnabled.value = flashAvailable
        }
        // Switching modules resets the zoom to the default and turns the torch off, so neither
        // carries over to the other camera.
        zoomState.value = ZoomCameraValue(getDefaultZoomValue().toFloat(), true)
        torchEnabled.value = false
    }

    private fun toggleZoomState() {
        val currentZoomValue = zoomState.value.zoomFactor.toDouble()
        // The steps are cleaned again on each press so they follow the current supportedZoomRange.
        // A non-empty step list stays non-empty after cleanup, so zooms[newIndex] has an element.
        val zooms = preferableZoomSteps.cleanupZoomSteps()
        // Find the last step that is at or below the current zoom. A zoom below every step keeps
        // index 0.
        var currentIndex = 0
        zooms.forEachIndexed { i, zoom ->
            if (currentZoomValue >= zoom) {
                currentIndex = i
            }
        }
        // Cycle to the next step and wrap to the first after the last. With steps 1, 2, 5, a zoom
        // of 2.5 goes to 5, a zoom of 5 goes to 1, and a zoom of 0.8 goes to 2.
        val newIndex = if (currentIndex < zooms.lastIndex) currentIndex + 1 else 0
        zoomState.value = ZoomCameraValue(zooms[newIndex].toFloat(), true)
    }

    /**
     * Emits a [TakePictureClickAction] to [takePictureAction].
     */
    open suspend fun toggleSnap() {
        // With no collector on takePictureAction, this emission is dropped, because the flow has
        // no replay.
        takePictureAction.emit(TakePictureClickAction) // to handle by sub-implementation
    }

    /**
     * Clamps the zoom steps to the supported zoom range, removes duplicates and sorts them.
     */
    private fun List<Double>.cleanupZoomSteps(): List<Double> {
        // Each step is clamped to supportedZoomRange, so steps outside it merge into the range
        // ends and are then removed as duplicates.
        return map {
            it.toFloat().coerceIn(supportedZoomRange.minZoomRatio, supportedZoomRange.maxZoomRatio).toDouble()
        }.distinct().sorted()

    }

    /**
     * Emitting on an unbuffered SharedFlow suspends until collectors take the value. It runs in
     * its own coroutine so onAction can be called from non-suspending code.
     */
    fun onAction(action: UiAction) {
        viewModelScope.launch {
            actions.emit(action)
        }
    }

    /**
     * Process all UI actions not handled by this class.
     */
    protected open suspend fun processAction(action: UiAction) {

    }

    companion object {
        /**
         * These are the fallback steps used when no zoom steps are supplied.
         */
        val DEFAULT_ZOOM_STEPS: List<Double> = listOf(1.0, 2.0, 5.0)
    }
}
