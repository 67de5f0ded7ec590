/*
 * Applies the document scanner view's React props and commands to the native scanner. Camera
 * commands go to the scanner view's view controller, detection thresholds go through a copy of the
 * document scanner's configuration, and finder, polygon and camera props go to the matching
 * configuration objects. Each step is null-safe, so a view whose scanner view or scanner is
 * missing takes every prop without effect. Sizes from JS are converted with toPx before use, and
 * null colours fall back to the default configuration constants.
 */
package io.gallero.sdk.reactnative.components.document_scanner_view

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.viewmanagers.GalleroDocumentScannerViewManagerDelegate
import com.facebook.react.viewmanagers.GalleroDocumentScannerViewManagerInterface
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.documentscanner.DocumentScannerParameters
import io.gallero.sdk.documentscanner.PartiallyVisibleDocumentConfiguration
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.reactnative.extensions.Utils
import io.gallero.sdk.reactnative.extensions.getOrSendDocumentErrorEvent
import io.gallero.sdk.reactnative.extensions.toPx
import io.gallero.sdk.reactnative.models.DocumentFinderViewDefaultConfiguration
import io.gallero.sdk.reactnative.models.DocumentPolygonDefaultConfiguration
import io.gallero.sdk.reactnative.extensions.toJSON
import io.gallero.sdk.reactnative.extensions.toJSONArray
import io.gallero.sdk_wrapper.SBWrapper

/**
 * Native view manager exposed to React Native under NAME. Props and commands reach it through
 * the generated delegate and go on to GalleroDocumentScannerView, its scanner view and its
 * document scanner's parameters. hardwareButtonsEnabled is accepted and, as on the barcode
 * scanner view, not used.
 */
@ReactModule(name = GalleroDocumentScannerViewManager.NAME)
class GalleroDocumentScannerViewManager : SimpleViewManager<GalleroDocumentScannerView>(),
    GalleroDocumentScannerViewManagerInterface<GalleroDocumentScannerView> {

    /**
     * The generated delegate dispatches each prop and command by name to the setters below. It is
     * created once per manager and handed out by getDelegate.
     */
    private val mDelegate: ViewManagerDelegate<GalleroDocumentScannerView> =
        GalleroDocumentScannerViewManagerDelegate(this)

    override fun getDelegate(): ViewManagerDelegate<GalleroDocumentScannerView> = mDelegate

    /**
     * JS must request the component under this same name.
     */
    override fun getName(): String = NAME

    /**
     * A new view per React instance; its scannerView or documentScanner may be null, which every
     * setter below allows for.
     */
    override fun createViewInstance(context: ThemedReactContext) = GalleroDocumentScannerView(context)

    /**
     * Maps each native event name to the JS prop that receives it, e.g.
     * DocumentScannerErrorEvent.NAME reaches the component's onError handler.
     */
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> =
        MapBuilder.of(
            DocumentScannerDetectionResultEvent.NAME,
            MapBuilder.of("registrationName", "onDetectionResult"),
            DocumentScannerResultEvent.NAME,
            MapBuilder.of("registrationName", "onDocumentScannerResult"),
            DocumentScannerErrorEvent.NAME,
            MapBuilder.of("registrationName", "onError")
        )

    /**
     * Stops the camera preview without removing the view; unfreezeCamera starts it again.
     */
    override fun freezeCamera(view: GalleroDocumentScannerView) {
        view.scannerView?.viewController?.stopPreview()
    }

    override fun unfreezeCamera(view: GalleroDocumentScannerView) {
        view.scannerView?.viewController?.startPreview()
    }

    override fun snapDocument(view: GalleroDocumentScannerView, value: Boolean) {
        view.scannerView?.viewController?.takePicture(value)
    }

    override fun setFlashEnabled(view: GalleroDocumentScannerView, value: Boolean) {
        // Recorded on the view first, so the view holds the last requested state even when
        // scannerView is null and the camera call is skipped.
        view.flashState = value
        view.scannerView?.viewController?.useFlash(value)
    }

    override fun setHardwareButtonsEnabled(view: GalleroDocumentScannerView, value: Boolean) {}

    override fun setDetectDocumentAfterSnap(view: GalleroDocumentScannerView, value: Boolean) {
        // Only stored on the view; nothing reaches the scanner here.
        view.detectDocumentAfterSnapping = value
    }

    /**
     * Changes the document scanner's parameters as [change] does. A configuration the scanner
     * refuses is reported as an error event.
     */
    private fun GalleroDocumentScannerView.setScannerParameters(change: DocumentScannerParameters.() -> Unit) {
        // Without a document scanner the change is dropped and no error event is sent.
        val scanner = documentScanner ?: return
        // Read, change, write: the copy keeps every other parameter, so each prop changes only its
        // own parameter.
        scanner.setConfiguration(scanner.copyCurrentConfiguration().apply { parameters.change() }).getOrSendDocumentErrorEvent(this)
    }

    override fun setAcceptedAngleScore(view: GalleroDocumentScannerView, value: Double) =
        view.setScannerParameters { acceptedAngleScore = value }

    override fun setAcceptedSizeScore(view: GalleroDocumentScannerView, value: Double) =
        view.setScannerParameters { acceptedSizeScore = value }

    /**
     * The parameter is an integer; the JS number is truncated toward zero, e.g. 79.9 becomes 79.
     */
    override fun setAcceptedBrightnessThreshold(view: GalleroDocumentScannerView, value: Double) =
        view.setScannerParameters { acceptedBrightnessThreshold = value.toInt() }

    override fun setAcceptedAspectRatioScore(view: GalleroDocumentScannerView, value: Double) =
        view.setScannerParameters { acceptedAspectRatioScore = value }

    override fun setRequiredAspectRatios(view: GalleroDocumentScannerView, value: ReadableArray?) =
        view.setScannerParameters {
            // The JS array is turned into JSON text and parsed by Gson into AspectRatio objects. A
            // null prop gives an empty list.
            aspectRatios = value?.let { SBWrapper.gson.fromJson(it.toJSONArray().toString(), Array<AspectRatio>::class.java).toList() }.orEmpty()
        }

    override fun setIgnoreOrientationMismatch(view: GalleroDocumentScannerView, value: Boolean) =
        view.setScannerParameters { ignoreOrientationMismatch = value }

    override fun setPartiallyVisibleDocumentConfiguration(view: GalleroDocumentScannerView, value: ReadableMap?) =
        view.setScannerParameters {
            // A null prop restores PartiallyVisibleDocumentConfiguration.default() rather than
            // keeping the previous value.
            partiallyVisibleDocumentConfiguration = value?.let { PartiallyVisibleDocumentConfiguration(it.toHashMap()) } ?: PartiallyVisibleDocumentConfiguration.default()
        }

    override fun setAutoSnappingEnabled(view: GalleroDocumentScannerView, value: Boolean) {
        view.scannerView?.viewController?.setAutoSnappingEnabled(value)
    }

    override fun setAutoSnappingSensitivity(view: GalleroDocumentScannerView, value: Double) {
        // JS sends a double; the controller takes a Float, so the value is narrowed.
        view.scannerView?.viewController?.setAutoSnappingSensitivity(value.toFloat())
    }

    override fun setAutoSnappingDelay(view: GalleroDocumentScannerView, value: Double) {
        view.scannerView?.viewController?.setAutoSnappingDelay(value)
    }

    override fun setCameraModule(view: GalleroDocumentScannerView, value: String?) {
        // A null module leaves the current camera as it is, and the preview is not restarted.
        if (value == null) return
        // As on the barcode scanner view, the preview restarts so that the camera takes the module.
        view.scannerView?.cameraConfiguration?.setCameraModule(Utils.cameraModuleFromJson(value))
        view.scannerView?.viewController?.restartPreview()
    }

    override fun setCameraPreviewMode(view: GalleroDocumentScannerView, value: String?) {
        // A null mode returns before anything is set; a string naming no CameraPreviewMode makes
        // valueOf throw IllegalArgumentException.
        view.scannerView?.cameraConfiguration?.setPreviewMode(CameraPreviewMode.valueOf(value ?: return))
    }

    override fun setPhotoQualityPrioritization(view: GalleroDocumentScannerView, value: String?) {
        // SPEED and BALANCED leave the camera its choice; QUALITY takes the largest, best pictures.
        val quality = value == "QUALITY"
        // Both flags follow one Boolean, so any value other than exactly "QUALITY", null included,
        // turns both off.
        view.scannerView?.cameraConfiguration?.setForceMaxSnappingQuality(quality)
        view.scannerView?.cameraConfiguration?.setForceMaxSnappingSize(quality)
    }

    override fun setTouchToFocusEnabled(view: GalleroDocumentScannerView, value: Boolean) {
        view.scannerView?.cameraConfiguration?.setAutoFocusOnTouch(value)
    }

    override fun setFinderEnabled(view: GalleroDocumentScannerView, value: Boolean) {
        view.scannerView?.finderViewController?.setFinderEnabled(value)
        // Applies the ratios stored on the view each time, so ratios set by setFinderAspectRatio
        // before the finder was enabled take effect here.
        view.scannerView?.finderViewController?.setRequiredAspectRatios(view.finderAspectRatio)
    }

    override fun setFinderLineColor(view: GalleroDocumentScannerView, value: Int?) {
        // A null colour resets to the default rather than keeping the current one. The other
        // colour props below do the same with their own defaults.
        view.scannerView?.finderViewController?.setStrokeColor(value ?: DocumentFinderViewDefaultConfiguration.DEFAULT_FINDER_LINE_COLOR)
    }

    override fun setFinderLineWidth(view: GalleroDocumentScannerView, value: Double) {
        // Converted to pixels using the view's resources, as are all widths, radii and paddings
        // below.
        view.scannerView?.finderViewController?.setStrokeWidth(value.toPx(view.resources))
    }

    override fun setFinderOverlayColor(view: GalleroDocumentScannerView, value: Int?) {
        view.scannerView?.finderViewController?.setOverlayColor(value ?: DocumentFinderViewDefaultConfiguration.DEFAULT_OVERLAY_COLOR)
    }

    override fun setFinderCornerRadius(view: GalleroDocumentScannerView, value: Double) {
        view.scannerView?.finderViewController?.setFinderCornerRadius(value.toPx(view.resources))
    }

    override fun setFinderMinimumPadding(view: GalleroDocumentScannerView, value: Double) {
        view.scannerView?.finderViewController?.setFinderMinPadding(value.toPx(view.resources))
    }

    override fun setFinderAspectRatio(view: GalleroDocumentScannerView, value: ReadableMap?) {
        // A null prop resets to the default ratio.
        view.finderAspectRatio = value?.let {
            // One ratio is parsed through JSON and Gson and wrapped in a one-element list, the
            // form the finder controller takes.
            listOf(SBWrapper.gson.fromJson(it.toJSON().toString(), AspectRatio::class.java))
        } ?: DocumentFinderViewDefaultConfiguration.DEFAULT_ASPECT_RATIO
        // Applied at once if a scanner view exists; otherwise it is only stored, for
        // setFinderEnabled to apply.
        view.scannerView?.finderViewController?.setRequiredAspectRatios(view.finderAspectRatio)
    }

    override fun setPolygonEnabled(view: GalleroDocumentScannerView, value: Boolean) {
        view.scannerView?.polygonConfiguration?.setPolygonViewVisible(value)
    }

    override fun setPolygonBackgroundColor(view: GalleroDocumentScannerView, value: Int?) {
        view.scannerView?.polygonConfiguration?.setPolygonFillColor(value ?: DocumentPolygonDefaultConfiguration.DEFAULT_POLYGON_BACKGROUND_COLOR)
    }

    override fun setPolygonBackgroundColorOK(view: GalleroDocumentScannerView, value: Int?) {
        view.scannerView?.polygonConfiguration?.setPolygonFillColorOK(value ?: DocumentPolygonDefaultConfiguration.DEFAULT_POLYGON_BACKGROUND_COLOR_OK)
    }

    override fun setPolygonColor(view: GalleroDocumentScannerView, value: Int?) {
        view.scannerView?.polygonConfiguration?.setPolygonStrokeColor(value ?: DocumentPolygonDefaultConfiguration.DEFAULT_POLYGON_COLOR)
    }

    override fun setPolygonColorOK(view: GalleroDocumentScannerView, value: Int?) {
        view.scannerView?.polygonConfiguration?.setPolygonStrokeColorOK(value ?: DocumentPolygonDefaultConfiguration.DEFAULT_POLYGON_COLOR_OK)
    }

    override fun setPolygonLineWidth(view: GalleroDocumentScannerView, value: Double) {
        view.scannerView?.polygonConfiguration?.setPolygonStrokeWidth(value.toPx(view.resources))
    }

    override fun setPolygonCornerRadius(view: GalleroDocumentScannerView, value: Double) {
        view.scannerView?.polygonConfiguration?.setPolygonCornerRadius(value.toPx(view.resources))
    }

    override fun setPolygonAutoSnapProgressColor(view: GalleroDocumentScannerView, value: Int?) {
        view.scannerView?.polygonConfiguration?.setPolygonAutoSnappingProgressStrokeColor(value ?: DocumentPolygonDefaultConfiguration.DEFAULT_POLYGON_AUTO_SNAP_COLOR)
    }

    override fun setPolygonAutoSnapProgressLineWidth(view: GalleroDocumentScannerView, value: Double) {
        view.scannerView?.polygonConfiguration?.setPolygonAutoSnappingProgressStrokeWidth(value.toPx(view.resources))
    }

    override fun setPolygonAutoSnapProgressEnabled(view: GalleroDocumentScannerView, value: Boolean) {
        view.scannerView?.polygonConfiguration?.setPolygonAutoSnapProgressEnabled(value)
    }

    companion object {
        const val NAME = "GalleroDocumentScannerView"
    }
}
