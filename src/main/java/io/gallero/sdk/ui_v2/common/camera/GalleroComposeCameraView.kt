/*
 * Embeds an SDK camera view in Compose and keeps its settings in step with the composable's
 * parameters. The AndroidView factory builds a view once, based on the layout editor flag and
 * GalleroCameraViewConfigurationProvider.cameraViewType: a mock camera, a CameraX camera, or an
 * empty FrameLayout placeholder. It also stores that view in the cameraView state. Each
 * recomposition then passes the stored view to applyGalleroCameraParams. There, every non-null
 * setting becomes a LaunchedEffect keyed on its value, so it is pushed again only when it changes.
 * The whole box fades in once the camera reports it is open. Its window bounds are written into
 * the map shared through LocalAnimationMetadata.
 */
package io.gallero.sdk.ui_v2.common.camera

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import io.gallero.sdk.Constants
import io.gallero.sdk.camera.CameraTakePictureCallback
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.CameraLiveScannerResolution
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui.camera.mock.GalleroMockCameraView
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewAspectRatio
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.R
import io.gallero.sdk.camera.CameraModule as GalleroCameraModule
import io.gallero.sdk.camera.CameraPreviewMode as GalleroCameraViewPreviewMode

/**
 * Key name for an entry in the map supplied by LocalAnimationMetadata.
 */
internal val animationPreviewRectName = "previewRect"

/**
 * Key under which this composable stores its Rect bounds in window coordinates, overwriting the
 * entry on every layout pass.
 */
internal val animationCameraBoundsName = "cameraBounds"

/**
 * Values are kept in a MutableMap so that any composable reading the same provided map sees
 * entries written here, such as the camera bounds.
 */
internal val LocalAnimationMetadata: ProvidableCompositionLocal<MutableMap<String, Any>> =
    compositionLocalOf { mutableMapOf() }

/**
 * Every nullable setting left null means the view's current value is not touched. A non-null value
 * is applied when first composed and again whenever it changes. previewBackgroundColor is the only
 * setting that must be given.
 */
@Composable
public fun GalleroComposeCameraView(
    modifier: Modifier = Modifier,
    liveScannerResolution: CameraLiveScannerResolution? = null,
    cameraArOverlayView: () -> View? = { null },
    cameraFinderOverlayView: @Composable () -> Unit = { },
    cameraModule: CameraModule? = null,
    cameraPreviewEnabled: Boolean? = null,
    cameraPreviewMode: CameraPreviewMode? = null,
    cameraPreviewAspectRatio: CameraPreviewAspectRatio? = null,
    captureQualityPrioritization: CapturePhotoQualityPrioritization? = null,
    flashEnabled: Boolean? = null,
    fpsLimit: Int? = null,
    minFocusDistanceLock: Boolean? = null,
    imageCaptureEnabled: Boolean? = null,
    orientationLockMode: OrientationLockMode? = null,
    pinchToZoomEnabled: Boolean? = null,
    previewBackgroundColor: Color,
    snapAnimationEnabled: Boolean? = null,
    registerTakePictureAction: (controller: TakePictureActionController) -> Unit = {},
    touchToFocusEnabled: Boolean? = null,
    zoomFactor: ZoomCameraValue? = null,
    zoomRange: ComposeCameraZoomRange? = null,
    onViewCreated: (cameraView: IGalleroCameraView) -> Unit = {},
    onTakePictureCalled: () -> Unit = { },
    onTakePictureCanceled: () -> Unit = { },
    onCameraOpened: (view: IGalleroCameraView) -> Unit = { },
    onPinchToZoom: (value: Float) -> Unit = { },
    onPictureSnapped: (imageRef: ImageRef, captureInfo: CaptureInfo) -> Unit = { _, _ -> },
) {
    // Becomes true only when the mock view is built, or when the CameraX open callback fires.
    // Placeholder FrameLayouts never set it, so in those cases the box, including the finder
    // overlay, stays at alpha 0.
    val cameraOpened = remember { mutableStateOf(false) }
    val cameraAlpha by animateFloatAsState(
        targetValue = if (cameraOpened.value) 1f else 0f
    )

    val animationMetadata = LocalAnimationMetadata.current
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .alpha(cameraAlpha)
            .onGloballyPositioned { coordinates ->
                animationMetadata[animationCameraBoundsName] = coordinates.boundsInWindow()
            }
    ) {
        val context = androidx.compose.ui.platform.LocalContext.current
        val lifecycleOwner = androidx.lifecycle.compose.LocalLifecycleOwner.current
        val cameraArOverlayViewId = R.id.camera_ar_overlay_view
        val layoutEditorMode = androidx.compose.ui.platform.LocalInspectionMode.current
        // Starts as null, so the first composition applies no parameters. When the factory assigns
        // the view, the state change triggers a recomposition that runs applyGalleroCameraParams
        // against it.
        val cameraView = remember { mutableStateOf<FrameLayout?>(null) }
        // Runs on every recomposition of the box. The per-setting effect keys decide whether
        // anything is actually sent to the view.
        cameraView.value?.apply {
            applyGalleroCameraParams(
                liveScannerResolution = liveScannerResolution,
                cameraModule = cameraModule,
                cameraPreviewEnabled = cameraPreviewEnabled,
                cameraPreviewMode = cameraPreviewMode,
                cameraPreviewAspectRatio = cameraPreviewAspectRatio,
                cameraView = this,
                captureQualityPrioritization = captureQualityPrioritization,
                flashEnabled = flashEnabled,
                fpsLimit = fpsLimit,
                minFocusDistanceLock = minFocusDistanceLock,
                imageCaptureEnabled = imageCaptureEnabled,
                orientationLockMode = orientationLockMode,
                pinchToZoomEnabled = pinchToZoomEnabled,
                previewBackgroundColor = previewBackgroundColor,
                snapAnimationEnabled = snapAnimationEnabled,
                registerTakePictureAction = registerTakePictureAction,
                touchToFocusEnabled = touchToFocusEnabled,
                zoomFactor = zoomFactor,
                zoomRange = zoomRange
            )
        }
        // With the Unit key, the effect is set up once, and the state is cleared only when the
        // composable leaves the composition. After that, no parameter effects are created for the
        // detached view.
        DisposableEffect(Unit) {
            onDispose {
                cameraView.value = null
            }
        }
        AndroidView(
            factory = {
                val initializedCameraView: FrameLayout = when {
                    // Inspection mode never creates a camera. The placeholder is not an
                    // IGalleroCameraView, so only the background color effect applies to it.
                    layoutEditorMode -> {
                        // A placeholder with no camera behind it. It is kept in cameraView state,
                        // but the factory returns a different FrameLayout, which is the one
                        // displayed.
                        FrameLayout(context, null)
                    }

                    else -> when (GalleroCameraViewConfigurationProvider.cameraViewType) {
                        is CameraViewType.Mock -> {
                            // The mock view fills its parent, like the CameraX view, so it covers
                            // the whole box.
                            val cameraView = GalleroMockCameraView(context)
                            cameraView.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                            )
                            cameraView.addPictureCallback(object : PictureCallback() {
                                override fun onPictureTaken(
                                    image: ImageRef,
                                    captureInfo: CaptureInfo
                                ) {
                                    onPictureSnapped(image, captureInfo)
                                }
                            })
                            cameraView.setLifecycleOwner(lifecycleOwner)
                            // The mock view counts as open straight away. onCameraOpened runs
                            // before the fade-in state flips, and onViewCreated runs last, all
                            // inside the factory.
                            onCameraOpened(cameraView)
                            cameraOpened.value = true
                            onViewCreated(cameraView)
                            cameraView
                        }

                        CameraViewType.CwacCamera -> {
                            // This camera type gets only an empty FrameLayout. It is not an
                            // IGalleroCameraView, so it receives just the background color and
                            // never fades in.
                            FrameLayout(context, null)
                        }

                        is CameraViewType.CameraX -> {
                            // Only the values passed here are used when the camera opens. Later
                            // changes reach the view through applyGalleroCameraParams.
                            initCameraView(
                                cameraOpened = cameraOpened,
                                context = context,
                                flashEnabled = flashEnabled,
                                lifecycleOwner = lifecycleOwner,
                                minFocusDistanceLock = minFocusDistanceLock,
                                onCameraOpened = onCameraOpened,
                                onPictureSnapped = onPictureSnapped,
                                onPinchToZoom = onPinchToZoom,
                                onViewCreated = onViewCreated,
                                onTakePictureCalled = onTakePictureCalled,
                                onTakePictureCanceled = onTakePictureCanceled,
                                pinchToZoomEnabled = pinchToZoomEnabled,
                                zoomFactor = zoomFactor,
                            )
                        }
                    }
                }

                cameraView.value = null
                cameraView.value = initializedCameraView

                if (layoutEditorMode) {
                    // The displayed view is colored directly here, because the placeholder held in
                    // state is never attached.
                    FrameLayout(context).apply {
                        setBackgroundColor(previewBackgroundColor.toArgb())
                    }
                } else initializedCameraView
            },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                val newArOverlay = cameraArOverlayView.invoke()
                // Adds the overlay only when none is attached yet; removes it when no overlay is given
                if (newArOverlay == null || view.findViewById<View>(cameraArOverlayViewId).initIfNonExist {
                        // Runs only when an overlay is given and no child with the overlay id
                        // exists yet. The overlay lambda is called on every update, so when an
                        // overlay is already attached, the new instance is dropped and the
                        // existing one is kept.
                        newArOverlay.apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                            )
                            id = cameraArOverlayViewId
                            // addView fails for a child that still has another parent, so the
                            // overlay is first detached from any other ViewGroup.
                            if (parent != null && parent != view) {
                                (parent as ViewGroup).removeView(this)
                            }
                            view.addView(this)
                        }
                    } == null
                ) {
                    // Reached only when the lambda returns null. Any overlay attached earlier is
                    // then removed, so returning null again does nothing.
                    view.findViewById<View>(cameraArOverlayViewId)?.let {
                        view.removeView(it)
                    }
                }
            }
        )

        // Composed after the AndroidView in the same box, so the finder overlay is drawn on top of
        // the camera preview.
        cameraFinderOverlayView.invoke()
    }
}

/**
 * Builds the CameraX view and wires every SDK callback to the matching composable callback.
 * onViewCreated runs before this returns. onCameraOpened and the fade-in flag wait for the
 * camera's open callback. The flash, zoom, pinch and focus-lock values are captured at creation,
 * so later values passed here have no effect.
 */
private fun initCameraView(
    cameraOpened: MutableState<Boolean>,
    context: Context,
    flashEnabled: Boolean?,
    lifecycleOwner: LifecycleOwner,
    minFocusDistanceLock: Boolean?,
    onCameraOpened: (GalleroCameraXView) -> Unit,
    onPictureSnapped: (imageRef: ImageRef, captureInfo: CaptureInfo) -> Unit,
    onPinchToZoom: (Float) -> Unit,
    onViewCreated: (GalleroCameraXView) -> Unit,
    onTakePictureCalled: () -> Unit = {},
    onTakePictureCanceled: () -> Unit = {},
    pinchToZoomEnabled: Boolean?,
    zoomFactor: ZoomCameraValue?,
): GalleroCameraXView {
    val cameraXView = GalleroCameraXView(context, null).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        // Forwards each zoom ratio reached by pinching, so the caller can mirror it, for example
        // in its own zoom state.
        setPinchToZoomListener(object : GalleroCameraXView.PinchToZoomCallback {
            override fun onPinchedToValue(zoomRatio: Float) {
                onPinchToZoom(zoomRatio)
            }
        })
        // Zoom, flash, pinch and focus lock here use the values captured when the view was
        // created. Later changes arrive through the effects in applyGalleroCameraParams.
        setCameraOpenCallback {
            cameraOpened.value = true
            // Continuous focus is set first, so a focus lock passed in setInitialCameraParams is
            // applied after it and is not overridden.
            continuousFocus()
            setInitialCameraParams(
                cameraView = this,
                flashEnabled = flashEnabled,
                zoom = zoomFactor,
                usePinchToZoom = pinchToZoomEnabled,
                cameraFocusLock = minFocusDistanceLock
            )
            // Runs after the initial parameters, so the callback sees the camera with flash, zoom
            // and focus already applied.
            onCameraOpened(this)
        }
        addTakePictureCallback(object : CameraTakePictureCallback {
            override fun onTakePictureRequested() {
                onTakePictureCalled()
            }

            override fun onTakePictureCancelled() {
                onTakePictureCanceled()
            }
        })
        addPictureCallback(object : PictureCallback() {
            override fun onPictureTaken(
                image: ImageRef,
                captureInfo: CaptureInfo
            ) {
                onPictureSnapped(image, captureInfo)
            }
        })
        // Tying the view to the lifecycle owner comes last, after every callback is registered.
        setLifecycleOwner(lifecycleOwner)
    }
    // Runs synchronously at creation, before the camera has opened.
    onViewCreated(cameraXView)
    return cameraXView
}

/**
 * Each null argument is skipped, which leaves that camera setting unchanged.
 */
private fun setInitialCameraParams(
    cameraView: IGalleroCameraView,
    flashEnabled: Boolean?,
    zoom: ZoomCameraValue?,
    usePinchToZoom: Boolean?,
    cameraFocusLock: Boolean?,
) {
    flashEnabled?.let(cameraView::useFlash)
    // The zoom is applied here whatever applyValue says, unlike the parameter effect, which checks
    // applyValue first.
    zoom?.let { cameraView.setPhysicalZoom(it.zoomFactor) }
    usePinchToZoom?.let(cameraView::usePinchToZoom)
    cameraFocusLock?.let(cameraView::lockMinFocusDistance)
}

/**
 * Composable helper called on every recomposition of the camera box. Each setting lives in its own
 * conditional LaunchedEffect keyed on its value. If a value changes, for example flash going from
 * false to true, the effect restarts and calls the view again. If a value becomes null, its effect
 * leaves the composition, and the last setting stays on the view because nothing undoes it.
 */
@Composable
private fun applyGalleroCameraParams(
    liveScannerResolution: CameraLiveScannerResolution?,
    cameraModule: CameraModule? = null,
    cameraPreviewEnabled: Boolean? = null,
    cameraPreviewMode: CameraPreviewMode? = null,
    cameraPreviewAspectRatio: CameraPreviewAspectRatio? = null,
    cameraView: FrameLayout,
    captureQualityPrioritization: CapturePhotoQualityPrioritization?,
    flashEnabled: Boolean?,
    fpsLimit: Int? = null,
    minFocusDistanceLock: Boolean?,
    imageCaptureEnabled: Boolean? = null,
    orientationLockMode: OrientationLockMode?,
    pinchToZoomEnabled: Boolean?,
    previewBackgroundColor: Color?,
    snapAnimationEnabled: Boolean?,
    registerTakePictureAction: (controller: TakePictureActionController) -> Unit = {},
    touchToFocusEnabled: Boolean?,
    zoomFactor: ZoomCameraValue?,
    zoomRange: ComposeCameraZoomRange?,
) {
    // Views that are not IGalleroCameraView, such as the plain FrameLayout placeholders, skip
    // every camera setting and receive only the background color.
    val galleroCameraView = (cameraView as? IGalleroCameraView)
    // Everything inside this block needs the IGalleroCameraView interface. Image capture and the
    // background color are handled after it.
    if (galleroCameraView != null) {
        cameraPreviewEnabled?.apply {
            LaunchedEffect(this) {
                if (this@apply) {
                    // A true key starts the preview and a false key stops it. Toggling back and
                    // forth restarts the effect each time.
                    galleroCameraView.startPreview()
                } else {
                    galleroCameraView.stopPreview()
                }
            }
        }

        // Keyed on the lambda instance, so a caller passing a new lambda on each recomposition
        // gets a new TakePictureAction registered each time.
        LaunchedEffect(registerTakePictureAction) {
            registerTakePictureAction(TakePictureAction(galleroCameraView))
        }

        cameraModule?.apply {
            LaunchedEffect(this) {
                // The UI module enum is converted with toSdk, so BACK_WIDEST reaches the view as
                // BACK.
                galleroCameraView.setCameraModule(this@apply.toSdk())
            }
        }
        fpsLimit?.apply {
            // Only GalleroCameraXView supports this. Other camera views ignore the value, as they
            // do the resolution and aspect ratio below.
            LaunchedEffect(this) {
                (galleroCameraView as? GalleroCameraXView)?.setAnalyzerFpsLimit(this@apply)
            }
        }
        liveScannerResolution?.apply {
            LaunchedEffect(this) {
                (galleroCameraView as? GalleroCameraXView)?.setLiveScannerResolution(this@apply)
            }
        }
        cameraPreviewMode?.apply {
            LaunchedEffect(this) {
                galleroCameraView.setPreviewMode(this@apply.toSdk())
            }
        }
        cameraPreviewAspectRatio?.apply {
            LaunchedEffect(this) {
                (galleroCameraView as? GalleroCameraXView)?.setPreviewAspectRatio(this@apply.toSdk())
            }
        }
        // Each change to the flag calls useFlash once with the new value.
        flashEnabled?.apply {
            LaunchedEffect(this) {
                galleroCameraView.useFlash(this@apply)
            }
        }
        snapAnimationEnabled?.apply {
            LaunchedEffect(this) {
                // Called once per change of the flag, passing the new value to
                // isSnapAnimationEnabled.
                galleroCameraView.isSnapAnimationEnabled(this@apply)
            }
        }
        zoomFactor?.apply {
            LaunchedEffect(this) {
                // When applyValue is false, the effect still runs for that key but leaves the zoom
                // unchanged. So a value can change without moving the camera.
                if (zoomFactor.applyValue) {
                    galleroCameraView.setPhysicalZoom(this@apply.zoomFactor)

                }
            }
        }
        zoomRange?.apply {
            LaunchedEffect(this) {
                // The range is rebuilt as the SDK's ZoomRange on every change of the compose range
                // value.
                galleroCameraView.setPhysicalZoomRange(
                    ZoomRange(
                        minZoomRatio = this@apply.minZoomRatio,
                        maxZoomRatio = this@apply.maxZoomRatio
                    ))
            }
        }
        pinchToZoomEnabled?.apply {
            LaunchedEffect(this) {
                // Toggling this can override the pinch setting applied when the CameraX view
                // opened.
                galleroCameraView.usePinchToZoom(this@apply)
            }
        }
        captureQualityPrioritization?.apply {
            LaunchedEffect(this) {
                // The prioritization is mapped to forceMaxSnappingQuality and forceMaxSnappingSize
                when (this@apply) {
                    // if Speed - set properties to false
                    // if Balanced - set properties to false
                    CapturePhotoQualityPrioritization.SPEED, CapturePhotoQualityPrioritization.BALANCED -> {
                        galleroCameraView.setForceMaxSnappingQuality(false)
                        galleroCameraView.setForceMaxSnappingSize(false)
                    }
                    // if Quality - set properties to true
                    CapturePhotoQualityPrioritization.QUALITY -> {
                        galleroCameraView.setForceMaxSnappingQuality(true)
                        galleroCameraView.setForceMaxSnappingSize(true)
                    }
                }
            }
        }
        // On API 35+ the orientation is only locked on screens below the compatible screen size
        val orientationLockAllowed = if (Build.VERSION.SDK_INT >= 35) {
            // On API 35 and above the smallest screen width is compared with
            // Constants.COMPATIBLE_LOCK_SCREEN_SIZE, and orientation is locked only when it is
            // below that value.
            LocalContext.current.resources.configuration.smallestScreenWidthDp < Constants.COMPATIBLE_LOCK_SCREEN_SIZE
        } else {
            // Below API 35, locking is always allowed.
            true
        }
        orientationLockMode?.apply {
            // When locking is not allowed, no effect is created, and any lock applied earlier
            // stays in place.
            if(orientationLockAllowed) {
                LaunchedEffect(this) {
                    when (this@apply) {
                        // NONE explicitly unlocks, so switching from a locked mode back to NONE
                        // releases the orientation.
                        OrientationLockMode.NONE -> galleroCameraView.unlockOrientation()
                        OrientationLockMode.LANDSCAPE -> galleroCameraView.lockToLandscape(true)
                        OrientationLockMode.PORTRAIT -> galleroCameraView.lockToPortrait(true)
                    }
                }
            }
        }
        minFocusDistanceLock?.apply {
            LaunchedEffect(this) {
                galleroCameraView.lockMinFocusDistance(this@apply)
                // Unlocking on its own does not restore focusing, so a false value also switches
                // back to continuous focus. A true value only locks.
                if(minFocusDistanceLock == false) {
                    galleroCameraView.continuousFocus()
                }
            }
        }
        touchToFocusEnabled?.apply {
            LaunchedEffect(this) {
                // Applies whether tapping the preview triggers focus, once per change of the flag.
                galleroCameraView.setAutoFocusOnTouch(this@apply)
            }
        }
    }

    (cameraView as? GalleroCameraXView)?.let { cameraXView ->
        imageCaptureEnabled?.apply {
            // Only the CameraX view has this setting, so other views ignore the flag.
            LaunchedEffect(this) {
                cameraXView.setImageCaptureEnabled(this@apply)
            }
        }
    }

    // Falls back to black when no background color is given
    LaunchedEffect(previewBackgroundColor) {
        // Applied to every view type, including placeholders. Keyed on the color, so a color
        // change repaints the background.
        cameraView.setBackgroundColor((previewBackgroundColor ?: Color.Black).toArgb())
    }
}

/**
 * Maps the UI module's preview mode one to one onto the SDK enum with the same names.
 */
fun CameraPreviewMode.toSdk(): GalleroCameraViewPreviewMode = when (this) {
    CameraPreviewMode.FILL_IN -> GalleroCameraViewPreviewMode.FILL_IN
    CameraPreviewMode.FIT_IN -> GalleroCameraViewPreviewMode.FIT_IN
}

/**
 * The integer is passed straight to GalleroCameraXView.setPreviewAspectRatio.
 */
fun CameraPreviewAspectRatio.toSdk(): Int = when (this) {
    // 4:3 maps to 0 and 16:9 maps to 1.
    CameraPreviewAspectRatio.RATIO_4_3 -> 0
    CameraPreviewAspectRatio.RATIO_16_9 -> 1
}

fun CameraModule.toSdk(): GalleroCameraModule {
    return when (this) {
        CameraModule.FRONT -> GalleroCameraModule.FRONT
        CameraModule.BACK -> GalleroCameraModule.BACK
        // Both back options map to the same SDK module, so the view cannot tell BACK_WIDEST from
        // BACK.
        CameraModule.BACK_WIDEST -> GalleroCameraModule.BACK
    }
}

/**
 * Returns the receiver when it is non-null. Only on null does it run the block and return its
 * result, which the AR overlay code uses to add an overlay at most once.
 */
private fun <T : View> T?.initIfNonExist(block: () -> T): T? = this ?: block()
