package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui.camera.CameraLiveScannerResolution
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewAspectRatio
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Settings of DocumentScannerCameraConfiguration
 *
 * @property cameraModule selects the camera that should be used, back or front camera
 * @property defaultZoomFactor the default zoom factor
 * @property autoCropOnManualSnap if enabled live preview polygon disappears after capturing a photo manually with the shutter button.
 * Enabled by default
 * @property flashEnabled can switch the flash on/off, statically or
 * dynamically without restarting the camera interface.
 * @property minFocusDistanceLock if enabled and device supports, auto-focus range
 * will be set to the near range.
 * @property touchToFocusEnabled if enabled and device supports, triggers manual focus at the given point.
 * @property pinchToZoomEnabled if enabled and device supports, allows manual zooming on the camera preview
 * @property cameraPreviewMode see [CameraPreviewMode]
 * @property captureQualityPrioritization Prioritizes between capture speed and quality. By default it is set to `BALANCED`.
 * @property autoSnappingSensitivity used for auto-snapping; Multiplied with the drawn document outline/contour size.
 * A value of 1.0 means that a document can fill the whole area within the capture frame.
 * A value of 0.0 means that even a very small document will trigger the auto-snapping.
 * If you do not use a capture frame (`DocumentScannerConfiguration.shouldShowCaptureFrame = false`) then this equals to the document area
 * @property autoSnappingDelay is used only for auto-snapping.
 * Delay in milliseconds after the document is detected, until this capture is enabled.
 * @property autoSnappingEnabled specifies whether auto-snapping is enabled
 * @property captureWithHardwareButtonsEnabled specifies whether capturing photos with hardware button is enabled.
 * If it's true this button could be used to make photos of the document
 * @property fpsLimit A relative FPS rate for live document detection
 * @property cameraLiveScannerResolution A resolution which is used by live document detector
 * @property cameraPreviewAspectRatio camera preview aspect ratio; not set by default
 */
@Parcelize
data class DocumentScannerCameraConfiguration(
    var cameraModule: CameraModule = CameraModule.BACK,
    var defaultZoomFactor: Double = 1.0,
    var autoCropOnManualSnap: Boolean = true,
    var flashEnabled: Boolean = false,
    var minFocusDistanceLock: Boolean = false,
    var touchToFocusEnabled: Boolean = false,
    var pinchToZoomEnabled: Boolean = true,
    var cameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
    var captureQualityPrioritization: CapturePhotoQualityPrioritization = CapturePhotoQualityPrioritization.BALANCED,
    var autoSnappingSensitivity: Double = 0.66,
    var autoSnappingDelay: Int = 200,
    var autoSnappingEnabled: Boolean = true,
    var captureWithHardwareButtonsEnabled: Boolean = true,
    var fpsLimit: Int = 20,
    var cameraLiveScannerResolution: CameraLiveScannerResolution = CameraLiveScannerResolution.FULL_HD,
    var cameraPreviewAspectRatio: CameraPreviewAspectRatio? = null,
) : Parcelable {
    /**
     * Each absent key falls back to the same default as the primary constructor, so an empty map
     * gives default(). A key that is present must hold the expected type: a wrong type or a null
     * value makes the cast throw, except for cameraPreviewAspectRatio. Numeric fields accept any
     * Number; autoSnappingDelay and fpsLimit are truncated by toInt(), so 200.9 becomes 200. For
     * cameraPreviewAspectRatio, a null value, JSONObject.NULL or any failure while parsing gives
     * null instead of an exception.
     */
    constructor(source: Map<String, *>) : this(
        cameraModule = if (source.containsKey("cameraModule")) CameraModule.fromJson(source["cameraModule"] as String) else CameraModule.BACK,
        defaultZoomFactor = if (source.containsKey("defaultZoomFactor")) (source["defaultZoomFactor"] as Number).toDouble() else 1.0,
        autoCropOnManualSnap = if (source.containsKey("autoCropOnManualSnap")) source["autoCropOnManualSnap"] as Boolean else true,
        flashEnabled = if (source.containsKey("flashEnabled")) source["flashEnabled"] as Boolean else false,
        minFocusDistanceLock = if (source.containsKey("minFocusDistanceLock")) source["minFocusDistanceLock"] as Boolean else false,
        touchToFocusEnabled = if (source.containsKey("touchToFocusEnabled")) source["touchToFocusEnabled"] as Boolean else false,
        pinchToZoomEnabled = if (source.containsKey("pinchToZoomEnabled")) source["pinchToZoomEnabled"] as Boolean else true,
        cameraPreviewMode = if (source.containsKey("cameraPreviewMode")) CameraPreviewMode.fromJson(source["cameraPreviewMode"] as String) else CameraPreviewMode.FILL_IN,
        captureQualityPrioritization = if (source.containsKey("captureQualityPrioritization")) CapturePhotoQualityPrioritization.fromJson(source["captureQualityPrioritization"] as String) else CapturePhotoQualityPrioritization.BALANCED,
        autoSnappingSensitivity = if (source.containsKey("autoSnappingSensitivity")) (source["autoSnappingSensitivity"] as Number).toDouble() else 0.66,
        autoSnappingDelay = if (source.containsKey("autoSnappingDelay")) (source["autoSnappingDelay"] as Number).toInt() else 200,
        autoSnappingEnabled = if (source.containsKey("autoSnappingEnabled")) source["autoSnappingEnabled"] as Boolean else true,
        captureWithHardwareButtonsEnabled = if (source.containsKey("captureWithHardwareButtonsEnabled")) source["captureWithHardwareButtonsEnabled"] as Boolean else true,
        fpsLimit = if (source.containsKey("fpsLimit")) (source["fpsLimit"] as Number).toInt() else 20,
        cameraLiveScannerResolution = if (source.containsKey("cameraLiveScannerResolution")) CameraLiveScannerResolution.fromJson(source["cameraLiveScannerResolution"] as String) else CameraLiveScannerResolution.FULL_HD,
        cameraPreviewAspectRatio = if (source.containsKey("cameraPreviewAspectRatio")) kotlin.runCatching { val data = source["cameraPreviewAspectRatio"]; if (data == null || data == JSONObject.NULL) null else CameraPreviewAspectRatio.fromJson(data as String) }.getOrNull() else null,
    )
    /**
     * The JSON is flattened to a map first, so JSON input follows the same defaulting and casting
     * rules as map input.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Enum-like fields are written through their own toJson() so the strings match what the
     * fromJson() calls in the map constructor expect.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("cameraModule", this.cameraModule.toJson())
        // JSONObject.put throws JSONException for NaN or infinite doubles, so such a zoom factor
        // makes toJson fail.
        json.put("defaultZoomFactor", this.defaultZoomFactor)
        json.put("autoCropOnManualSnap", this.autoCropOnManualSnap)
        json.put("flashEnabled", this.flashEnabled)
        json.put("minFocusDistanceLock", this.minFocusDistanceLock)
        json.put("touchToFocusEnabled", this.touchToFocusEnabled)
        json.put("pinchToZoomEnabled", this.pinchToZoomEnabled)
        json.put("cameraPreviewMode", this.cameraPreviewMode.toJson())
        json.put("captureQualityPrioritization", this.captureQualityPrioritization.toJson())
        // The same NaN and infinity rule applies to the sensitivity.
        json.put("autoSnappingSensitivity", this.autoSnappingSensitivity)
        json.put("autoSnappingDelay", this.autoSnappingDelay)
        json.put("autoSnappingEnabled", this.autoSnappingEnabled)
        json.put("captureWithHardwareButtonsEnabled", this.captureWithHardwareButtonsEnabled)
        json.put("fpsLimit", this.fpsLimit)
        json.put("cameraLiveScannerResolution", this.cameraLiveScannerResolution.toJson())
        // JSONObject.NULL is written instead of null because put() with null removes the key. This
        // way the key is always present, and the map constructor reads JSONObject.NULL back as
        // null, so an unset ratio survives a round trip.
        json.put("cameraPreviewAspectRatio", this.cameraPreviewAspectRatio?.toJson() ?: JSONObject.NULL)
        return json
    }

    /**
     * This is a field-by-field copy. Every other field is a value or an enum constant, and the
     * aspect ratio object, if set, is the same reference in both instances.
     */
    fun clone(): DocumentScannerCameraConfiguration {
        return DocumentScannerCameraConfiguration(
            cameraModule = this.cameraModule,
            defaultZoomFactor = this.defaultZoomFactor,
            autoCropOnManualSnap = this.autoCropOnManualSnap,
            flashEnabled = this.flashEnabled,
            minFocusDistanceLock = this.minFocusDistanceLock,
            touchToFocusEnabled = this.touchToFocusEnabled,
            pinchToZoomEnabled = this.pinchToZoomEnabled,
            cameraPreviewMode = this.cameraPreviewMode,
            captureQualityPrioritization = this.captureQualityPrioritization,
            autoSnappingSensitivity = this.autoSnappingSensitivity,
            autoSnappingDelay = this.autoSnappingDelay,
            autoSnappingEnabled = this.autoSnappingEnabled,
            captureWithHardwareButtonsEnabled = this.captureWithHardwareButtonsEnabled,
            fpsLimit = this.fpsLimit,
            cameraLiveScannerResolution = this.cameraLiveScannerResolution,
            cameraPreviewAspectRatio = this.cameraPreviewAspectRatio?.let { it },
        )
    }

    companion object {
        /**
         * This lets Java callers write DocumentScannerCameraConfiguration.default() without going
         * through Companion.
         */
        @JvmStatic
        fun default(): DocumentScannerCameraConfiguration = DocumentScannerCameraConfiguration()
    }
}
