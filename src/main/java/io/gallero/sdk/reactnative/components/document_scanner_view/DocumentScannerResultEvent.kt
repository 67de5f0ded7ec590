/*
 * Builds the "documentScannerResult" event. It always carries the serialized original image, and
 * the cropped image and detection result are optional. parseData puts each one under its own key.
 */
package io.gallero.sdk.reactnative.components.document_scanner_view

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.reactnative.extensions.toWritableMap
import io.gallero.sdk.reactnative.models.BaseEvent

class DocumentScannerResultEvent (
    private val originalImage: ImageRef,
    private val croppedImage: ImageRef? = null,
    private val detectionResult: DocumentDetectionResult? = null,
) : BaseEvent {
    override val eventName = NAME

    override fun parseData(): WritableMap =
        Arguments.createMap().apply {
            putString("originalImage", originalImage.serialize())
            // The property croppedImage is sent under the key "documentImage". When it is null,
            // the key is still written, with a null value.
            putString("documentImage", croppedImage?.serialize())
            // A null detectionResult is written as a null map under "detectionResult", so the key
            // is present in every payload.
            putMap(
                "detectionResult",
                detectionResult?.toJson()?.toWritableMap()
            )
        }

    companion object {
        const val NAME = "documentScannerResult"
    }
}
