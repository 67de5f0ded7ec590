package io.gallero.sdk.documentscanner

import androidx.annotation.Keep
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.image.ImageRef
import org.json.JSONObject

/** Result of the document scan: the detection and, when a document was found, the image cropped to it. */
@Keep
data class DocumentScanningResult(
    val detectionResult: DocumentDetectionResult,
    val croppedImage: ImageRef? = null,
) : AutoCloseable {

    override fun close() {
        croppedImage?.close()
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply {
            put("detectionResult", detectionResult.toJson(config))
            if (config.serializeImages) {
                put("croppedImage", croppedImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
            }
        }
}
