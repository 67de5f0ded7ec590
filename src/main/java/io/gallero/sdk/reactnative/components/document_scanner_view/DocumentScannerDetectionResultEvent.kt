/*
 * Turns a DocumentDetectionResult into a bridge event named "detectionResult". parseData does not
 * put the result's JSON at the top level. It nests that JSON as a map under the single key
 * "result".
 */
package io.gallero.sdk.reactnative.components.document_scanner_view

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.reactnative.extensions.toWritableMap
import io.gallero.sdk.reactnative.models.BaseEvent

class DocumentScannerDetectionResultEvent(
    private val detectionResult: DocumentDetectionResult,
) : BaseEvent {
    override val eventName = NAME

    override fun parseData(): WritableMap =
        Arguments.createMap().apply {
            putMap(
                "result",
                detectionResult.toJson().toWritableMap()
            )
        }

    companion object {
        const val NAME = "detectionResult"
    }
}
