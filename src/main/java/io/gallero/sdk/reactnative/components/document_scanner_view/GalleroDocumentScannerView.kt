/*
 * Hosts a document-scanning camera view in a full-size FrameLayout and reports detections, scan
 * results and errors as events. Construction builds the SDK scanner and DocumentScannerView,
 * applies default finder, polygon, controller and camera settings, and stores any thrown failure
 * in initializationError. Each preview frame's detection result is emitted, while a taken picture
 * is optionally scanned again and emitted before the preview restarts. Attaching registers a
 * lifecycle observer that runs a camera-permission state machine on resume and marks this view
 * active on start. Detaching stops the preview only when this view is the active one.
 */
package io.gallero.sdk.reactnative.components.document_scanner_view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner

import com.facebook.react.bridge.ReactContext

import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.R
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.document.ui.DocumentScannerView
import io.gallero.sdk.document.ui.IDocumentFinderViewController
import io.gallero.sdk.document.ui.IDocumentScannerPolygonViewController
import io.gallero.sdk.document.ui.IDocumentScannerViewCallback
import io.gallero.sdk.document.ui.IDocumentScannerViewCameraConfiguration
import io.gallero.sdk.document.ui.IDocumentScannerViewController
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.reactnative.extensions.layoutView
import io.gallero.sdk.reactnative.extensions.sendEvent
import io.gallero.sdk.reactnative.extensions.toPx
import io.gallero.sdk.reactnative.models.ActiveScannerViewHolder
import io.gallero.sdk.reactnative.models.DocumentFinderViewDefaultConfiguration
import io.gallero.sdk.reactnative.models.DocumentPolygonDefaultConfiguration
import io.gallero.sdk.ui.camera.GalleroCameraWrapper

/**
 * A native view component that is responsible for document scans.
 */
class GalleroDocumentScannerView : FrameLayout {
    /**
     * Permission prompt progress across resumes: NOT_REQUESTED before the first resume,
     * WAITING_RESULT after the system dialog was requested, HANDLED once nothing more is needed.
     */
    private enum class CameraPermissionRequestState {
        NOT_REQUESTED, WAITING_RESULT, HANDLED
    }

    /**
     * The shorter constructors all delegate here, so each instance fills its parent, has a black
     * background and attempts scanner setup once.
     */
    constructor(context: Context,
                attributeSet: AttributeSet?,
                defStyleInt: Int,
                defStyleRes: Int) : super(context, attributeSet, defStyleInt, defStyleRes) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundColor(Color.BLACK)
        initDocumentScannerView()

    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this (context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    /**
     * While null, every read emits an error event carrying initializationError, including internal
     * reads in onAttachedToWindow, stopPreview and onResume, so a failed setup can report several
     * errors.
     */
    var scannerView: DocumentScannerView? = null
        get() {
            if (field == null) {
                sendEvent(DocumentScannerErrorEvent(initializationError))
            }
            return field
        }
        private set

    /**
     * Same null-read reporting as scannerView; processTakenPicture reads it, so a failed setup
     * turns each snapped picture into an error event.
     */
    var documentScanner: DocumentScanner? = null
        get() {
            if (field == null) {
                sendEvent(DocumentScannerErrorEvent(initializationError))
            }
            return field
        }
        private set

    /**
     * Applied to the camera in onCameraOpen; assigning it here does not itself switch the flash.
     */
    var flashState: Boolean = INITIAL_FLASH_STATE

    /**
     * Stays a placeholder error unless setup throws, in which case it holds the thrown error for
     * the getters to report.
     */
    var initializationError: Throwable = Result.ComponentUnavailableError("DocumentScanner not initialized")

    private var cameraPermissionRequestState: CameraPermissionRequestState = CameraPermissionRequestState.NOT_REQUESTED

    /**
     * When true the photo is scanned again and the event carries original, cropped image and
     * detection; when false only the original image is sent.
     */
    var detectDocumentAfterSnapping = true

    var finderAspectRatio: List<AspectRatio> = DocumentFinderViewDefaultConfiguration.DEFAULT_ASPECT_RATIO

    private val lifecycleObserver : LifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)

            // Trace: first resume without permission requests it and moves to WAITING_RESULT; the
            // resume after the dialog closes moves to HANDLED and restarts the preview if granted.
            // A denial is never prompted again.
            when (cameraPermissionRequestState) {
                CameraPermissionRequestState.NOT_REQUESTED -> {
                    if (isCameraPermissionGranted()) {
                        cameraPermissionRequestState = CameraPermissionRequestState.HANDLED
                    } else {
                        requestCameraPermission()

                        cameraPermissionRequestState = CameraPermissionRequestState.WAITING_RESULT
                    }
                }

                CameraPermissionRequestState.WAITING_RESULT -> {
                    cameraPermissionRequestState = CameraPermissionRequestState.HANDLED

                    if (isCameraPermissionGranted()) {
                        // The camera could not open before the grant, so the preview has to be
                        // restarted explicitly.
                        scannerView?.viewController?.restartPreview()
                    }
                }

                CameraPermissionRequestState.HANDLED -> {
                    // do nothing
                }
            }
        }

        override fun onStart(owner: LifecycleOwner) {
            // mark this view as the active scanner view
            ActiveScannerViewHolder.id = id
            // The stored value is this view's Android id, which stopPreview compares so only the
            // most recently started view stops the camera.
            super.onStart(owner)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            // The observer removes itself so a destroyed owner is not referenced by this view.
            owner.lifecycle.removeObserver(this)
            lifecycleOwner = null

            super.onDestroy(owner)
        }
    }

    private var lifecycleOwner: LifecycleOwner? = null

    private fun initDocumentScannerView() {
        try {
            val galleroSDK = GalleroSDK(context)
            // getOrThrow turns a failed creation into an exception caught below, leaving
            // scannerView and documentScanner null.
            val scanner = galleroSDK.createDocumentScanner().getOrThrow()
            documentScanner = scanner

            val view = DocumentScannerView(context)

            view.initCamera()
            view.initScanningBehavior(scanner, { result, _ ->
                try {
                    val detectionResult = result.getOrThrow()
                    // A result of another type makes the cast throw, which the catch reports as an
                    // error event instead of a detection.
                    sendEvent(DocumentScannerDetectionResultEvent(detectionResult as DocumentDetectionResult))
                } catch (exception: Throwable) {
                    sendEvent(DocumentScannerErrorEvent(exception))
                }

                // the frame is not consumed here
                false
            }, object : IDocumentScannerViewCallback {
                override fun onCameraOpen() {
                    // apply the current flash state when camera has been opened
                    view.viewController.useFlash(flashState)
                }

                override fun onPictureTaken(image: ImageRef, captureInfo: CaptureInfo) {
                    // Runs on the capture callback before the preview restart is posted, so result
                    // events precede the preview resuming.
                    processTakenPicture(image)

                    // restart the preview asynchronously
                    view.post {
                        view.viewController.startPreview()
                    }
                }
            })

            configureFinderViewControllerWithDefaults(view.finderViewController)
            configurePolygonConfigurationWithDefaults(view.polygonConfiguration)
            configureViewControllerDefaults(view.viewController)
            configureCameraConfigurationDefaults(view.cameraConfiguration)

            // Assigned before the lookup so the getter sees a non-null value and emits no error.
            scannerView = view
            // keep the camera running when the view is detached
            scannerView?.findViewById<GalleroCameraWrapper>(R.id.gallero_camera_view)?.run {
                // Preview stopping is then left to stopPreview, which is gated on the active view
                // id.
                stopCameraOnDetach = false
            }

            addView(view)
        } catch (error: Throwable) {
            // addView was skipped, so the component stays an empty black frame.
            initializationError = error
        }
    }

    /**
     * Finder is disabled by default, so stroke, padding, colors and aspect ratios only take effect
     * if it is enabled later; sizes pass through toPx with this view's resources.
     */
    private fun configureFinderViewControllerWithDefaults(finderViewController: IDocumentFinderViewController) {
        finderViewController.setFinderEnabled(false)
        finderViewController.setStrokeWidth(2.0.toPx(resources))
        finderViewController.setFinderMinPadding(20.toPx(resources))
        finderViewController.setStrokeColor(DocumentFinderViewDefaultConfiguration.DEFAULT_FINDER_LINE_COLOR)
        finderViewController.setOverlayColor(DocumentFinderViewDefaultConfiguration.DEFAULT_OVERLAY_COLOR)
        finderViewController.setRequiredAspectRatios(DocumentFinderViewDefaultConfiguration.DEFAULT_ASPECT_RATIO)
    }

    /**
     * Both normal and OK variants of fill and stroke colors are set, and auto-snap progress is
     * drawn with its own width and color.
     */
    private fun configurePolygonConfigurationWithDefaults(polygonConfiguration: IDocumentScannerPolygonViewController) {
        polygonConfiguration.setPolygonViewVisible(true)
        polygonConfiguration.setPolygonStrokeWidth(3.toPx(resources))
        polygonConfiguration.setPolygonCornerRadius(8.toPx(resources))
        polygonConfiguration.setPolygonAutoSnappingProgressStrokeWidth(5.toPx(resources))
        polygonConfiguration.setPolygonAutoSnapProgressEnabled(true)
        polygonConfiguration.setPolygonFillColor(DocumentPolygonDefaultConfiguration.DEFAULT_POLYGON_BACKGROUND_COLOR)
        polygonConfiguration.setPolygonFillColorOK(DocumentPolygonDefaultConfiguration.DEFAULT_POLYGON_BACKGROUND_COLOR_OK)
        polygonConfiguration.setPolygonStrokeColor(DocumentPolygonDefaultConfiguration.DEFAULT_POLYGON_COLOR)
        polygonConfiguration.setPolygonStrokeColorOK(DocumentPolygonDefaultConfiguration.DEFAULT_POLYGON_COLOR_OK)
        polygonConfiguration.setPolygonAutoSnappingProgressStrokeColor(DocumentPolygonDefaultConfiguration.DEFAULT_POLYGON_AUTO_SNAP_COLOR)
    }

    private fun configureViewControllerDefaults(viewController: IDocumentScannerViewController) {
        // Without frame processing the detection lambda passed to initScanningBehavior would
        // receive no frames.
        viewController.setFrameProcessingEnabled(true)
    }

    private fun configureCameraConfigurationDefaults(cameraConfiguration: IDocumentScannerViewCameraConfiguration) {
        cameraConfiguration.setAutoFocusOnTouch(true)
    }

    /**
     * Every failure, from scanning or from sending, is caught and reported as an error event
     * rather than thrown into the camera callback.
     */
    private fun processTakenPicture(image: ImageRef) {
        try {
            if (detectDocumentAfterSnapping) {
                // A null documentScanner makes scanningResult null, so no result event is sent.
                val scanningResult = documentScanner?.scan(image)?.getOrThrow()
                scanningResult?.let {
                    sendEvent(DocumentScannerResultEvent(image, it.croppedImage, it.detectionResult))
                }
            } else {
                sendEvent(DocumentScannerResultEvent(image))
            }
        } catch (error: Throwable) {
            sendEvent(DocumentScannerErrorEvent(error))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The observer is registered only when setup succeeded; a missing lifecycle owner is
        // reported as an error event instead.
        if (scannerView?.viewController != null) {
            findViewTreeLifecycleOwner()?.let {
                lifecycleOwner = it
                it.lifecycle.addObserver(lifecycleObserver)
            } ?: sendEvent(DocumentScannerErrorEvent(
                    Result.ComponentUnavailableError("No lifecycle owner found")
            )
            )
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the preview before the observer is removed.
        stopPreview()

        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        lifecycleOwner = null

        super.onDetachedFromWindow()
    }

    private fun stopPreview() {
        // A detaching view that is not the active one leaves the camera of the started scanner
        // running.
        if (ActiveScannerViewHolder.id == id) {
            scannerView?.viewController?.stopPreview()
        }
    }

    override fun requestLayout() {
        super.requestLayout()
        // Layout of children is deferred with post so it runs after the current layout request.
        post { layoutView() }
    }

    private fun requestCameraPermission() {
        // The cast throws if the view was not created with a ReactContext. Without a current
        // activity nothing is requested, yet the state still becomes WAITING_RESULT.
        val reactContext = context as ReactContext
        val safeActivity = reactContext.currentActivity
        safeActivity?.let {
            ActivityCompat.requestPermissions(
                    it,
                    arrayOf(Manifest.permission.CAMERA),
                    CAMERA_PERMISSION_REQUEST_CODE
            )
        }
    }

    private fun isCameraPermissionGranted(): Boolean {
        val reactContext = context as ReactContext
        val safeActivity = reactContext.currentActivity

        // False without a current activity, which sends the NOT_REQUESTED path to a permission
        // request.
        return safeActivity != null && ActivityCompat.checkSelfPermission(
                safeActivity,
                Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        /**
         * Passed to requestPermissions; the outcome is read on the next onResume, not through this
         * code.
         */
        private const val CAMERA_PERMISSION_REQUEST_CODE = 3331

        private const val INITIAL_FLASH_STATE = false
    }
}
