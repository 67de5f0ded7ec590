package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui.camera.CameraLiveScannerResolution
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Allows to customize a camera and related Camera View features.
 */
@Parcelize
data class CameraConfiguration(
    /** A camera module to use. See [CameraModule] */
    var cameraModule: CameraModule = CameraModule.BACK,
    /** Zoom steps available for zooming in the Camera View. */
    var zoomSteps: List<Double> = listOf(1.0, 2.0, 5.0),
    /** Default zoom factor to be used when camera is initially created. */
    var defaultZoomFactor: Double = 1.0,
    /** Enables or disables flash. */
    var flashEnabled: Boolean = false,
    /**
     * Defines if the minimum focus distance is locked.
     */
    var minFocusDistanceLock: Boolean = false,
    /** Enables or disables touch to focus feature. Enabled if set to `true`, disabled if set to `false`. */
    var touchToFocusEnabled: Boolean = false,
    /** Enables or disables pinch to zoom feature. Enabled if set to `true`, disabled if set to `false`. */
    var pinchToZoomEnabled: Boolean = true,
    /**
     * Configures the preview orientation lock mode.
     * See [OrientationLockMode] for details.
     */
    var orientationLockMode: OrientationLockMode = OrientationLockMode.NONE,
    /** Defines how camera preview is displayed in the camera view. */
    var cameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,

    /** Default preview aspect ratio to be used. */
    var cameraPreviewAspectRatio: CameraPreviewAspectRatio? = null,

    var fpsLimit: Int = 20,

    var cameraLiveScannerResolution: CameraLiveScannerResolution = CameraLiveScannerResolution.FULL_HD
) : Parcelable {

    /**
     * A missing key takes the same default as the primary constructor. A key that is present but
     * holds null or the wrong type throws, except for cameraPreviewAspectRatio. Numeric fields
     * accept any Number, so an fpsLimit of 24.9 becomes 24 and a zoom step of 2 becomes 2.0.
     */
    constructor(source: Map<String, Any?>) : this(
        cameraModule = if (source.containsKey("cameraModule")) CameraModule.fromJson(source["cameraModule"] as String) else CameraModule.BACK,
        zoomSteps = if (source.containsKey("zoomSteps")) (source["zoomSteps"] as List<*>).map { (it as Number).toDouble() }.toList() else listOf(1.0, 2.0, 5.0),
        defaultZoomFactor = if (source.containsKey("defaultZoomFactor")) (source["defaultZoomFactor"] as Number).toDouble() else 1.0,
        flashEnabled = if (source.containsKey("flashEnabled")) source["flashEnabled"] as Boolean else false,
        minFocusDistanceLock = if (source.containsKey("minFocusDistanceLock")) source["minFocusDistanceLock"] as Boolean else false,
        touchToFocusEnabled = if (source.containsKey("touchToFocusEnabled")) source["touchToFocusEnabled"] as Boolean else false,
        pinchToZoomEnabled = if (source.containsKey("pinchToZoomEnabled")) source["pinchToZoomEnabled"] as Boolean else true,
        orientationLockMode = if (source.containsKey("orientationLockMode")) OrientationLockMode.fromJson(source["orientationLockMode"] as String) else OrientationLockMode.NONE,
        cameraPreviewMode = if (source.containsKey("cameraPreviewMode")) CameraPreviewMode.fromJson(source["cameraPreviewMode"] as String) else CameraPreviewMode.FILL_IN,
        // An unparsable aspect ratio falls back to null
        cameraPreviewAspectRatio = if (source.containsKey("cameraPreviewAspectRatio")) kotlin.runCatching {
            // Both a Kotlin null and JSONObject.NULL give null, which matches how toJson writes an
            // unset aspect ratio. A non-string value or a failing fromJson also ends up as null
            // through runCatching.
            if ((source["cameraPreviewAspectRatio"] ?: JSONObject.NULL) != JSONObject.NULL) CameraPreviewAspectRatio.fromJson(source["cameraPreviewAspectRatio"] as String) else null
        }.getOrNull() else null,
        fpsLimit = if (source.containsKey("fpsLimit")) (source["fpsLimit"] as Number).toInt() else 20,
        cameraLiveScannerResolution = if (source.containsKey("cameraLiveScannerResolution")) CameraLiveScannerResolution.fromJson(source["cameraLiveScannerResolution"] as String) else CameraLiveScannerResolution.FULL_HD,
    )

    /**
     * Parsing rules, defaults and failures are those of the map constructor.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    companion object {
        // Lets Java code call CameraConfiguration.default() without going through Companion.
        @JvmStatic
        fun default(): CameraConfiguration {
            return CameraConfiguration()
        }
    }

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // Every field is written, defaults included, under the same keys the map constructor
        // reads.
        return JSONObject().apply {
            put("cameraModule", cameraModule.toJson())
            put("zoomSteps", JSONArray().apply {
                // Steps keep their list order.
                zoomSteps.forEach { item -> put(item) }
            })
            put("defaultZoomFactor", defaultZoomFactor)
            put("flashEnabled", flashEnabled)
            put("minFocusDistanceLock", minFocusDistanceLock)
            put("touchToFocusEnabled", touchToFocusEnabled)
            put("pinchToZoomEnabled", pinchToZoomEnabled)
            put("orientationLockMode", orientationLockMode.toJson())
            put("cameraPreviewMode", cameraPreviewMode.toJson())
            // The key is written even when unset. A null passed to JSONObject.put would drop the
            // key, so JSONObject.NULL is used instead.
            put("cameraPreviewAspectRatio", cameraPreviewAspectRatio?.toJson() ?: JSONObject.NULL)
            put("fpsLimit", fpsLimit)
            put("cameraLiveScannerResolution", cameraLiveScannerResolution.toJson())
        }
    }

    /** Creates a copy of this configuration with its own zoom steps list. */
    fun clone(): CameraConfiguration {
        return CameraConfiguration(
            cameraModule = cameraModule,
            zoomSteps = zoomSteps.toList(),
            defaultZoomFactor = defaultZoomFactor,
            flashEnabled = flashEnabled,
            minFocusDistanceLock = minFocusDistanceLock,
            touchToFocusEnabled = touchToFocusEnabled,
            pinchToZoomEnabled = pinchToZoomEnabled,
            orientationLockMode = orientationLockMode,
            cameraPreviewMode = cameraPreviewMode,
            cameraPreviewAspectRatio = cameraPreviewAspectRatio?.let { it },
            fpsLimit = fpsLimit,
            cameraLiveScannerResolution = cameraLiveScannerResolution,
        )
    }
}
