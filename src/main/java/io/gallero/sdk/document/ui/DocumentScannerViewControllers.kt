/*
 * Declares the contracts that drive a document scanner view, split by concern. The concerns are
 * preview, capture and auto-snapping control; the finder frame and its overlay; the document
 * polygon and its auto-snap progress stroke; camera set-up; and a callback for the camera-open and
 * picture-taken events. Only signatures are declared here, so the implementations fix the ranges
 * and units of the numeric arguments, such as the sensitivity, the delay in seconds and the pixel
 * or color ints.
 */
package io.gallero.sdk.document.ui

import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.image.ImageRef

interface IDocumentScannerViewController {
    fun setFrameProcessingEnabled(enabled: Boolean)
    fun useFlash(enabled: Boolean)
    fun startPreview()
    fun stopPreview()
    fun restartPreview()
    fun takePicture(acquireFocus: Boolean)
    fun setAutoSnappingEnabled(enabled: Boolean)
    fun setAutoSnappingSensitivity(sensitivity: Float)
    fun setAutoSnappingDelay(seconds: Double)
}

interface IDocumentFinderViewController {
    fun setFinderEnabled(enabled: Boolean)
    fun setStrokeWidth(width: Int)
    fun setStrokeColor(color: Int)
    fun setOverlayColor(color: Int)
    fun setFinderMinPadding(padding: Int)
    fun setFinderCornerRadius(radius: Int)
    fun setRequiredAspectRatios(aspectRatios: List<AspectRatio>)
}

interface IDocumentScannerPolygonViewController {
    fun setPolygonViewVisible(visible: Boolean)
    fun setPolygonStrokeWidth(width: Int)
    fun setPolygonCornerRadius(radius: Int)
    fun setPolygonStrokeColor(color: Int)
    fun setPolygonStrokeColorOK(color: Int)
    fun setPolygonFillColor(color: Int)
    fun setPolygonFillColorOK(color: Int)
    fun setPolygonAutoSnapProgressEnabled(enabled: Boolean)
    fun setPolygonAutoSnappingProgressStrokeWidth(width: Int)
    fun setPolygonAutoSnappingProgressStrokeColor(color: Int)
}

interface IDocumentScannerViewCameraConfiguration {
    fun setAutoFocusOnTouch(enabled: Boolean)
    fun setCameraModule(cameraModule: CameraModule)
    fun setPreviewMode(mode: CameraPreviewMode)
    fun setForceMaxSnappingQuality(enabled: Boolean)
    fun setForceMaxSnappingSize(enabled: Boolean)
}

/**
 * This is the listener side of the contract: implementers receive events rather than issue
 * commands as in the other four interfaces.
 */
interface IDocumentScannerViewCallback {
    fun onCameraOpen()
    fun onPictureTaken(image: ImageRef, captureInfo: CaptureInfo)
}
