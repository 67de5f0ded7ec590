/*
 * Provides view helpers for the React Native components: dp to pixel conversion, forced re-layout,
 * and event dispatch. sendEvent sends an event to JavaScript using the view's surface and id. The
 * two Result helpers use sendEvent to report a failure as a scanner-specific error event and
 * return null in place of throwing. For example, with density 2.0, 10.toPx gives 20, and with
 * density 1.5, 3.toPx gives 4 because toInt truncates 4.5.
 */
package io.gallero.sdk.reactnative.extensions

import android.content.res.Resources
import android.view.View
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerHelper
import io.gallero.common.Result
import io.gallero.sdk.reactnative.components.barcode_scanner_view.BarcodeErrorEvent
import io.gallero.sdk.reactnative.components.barcode_scanner_view.GalleroBarcodeScannerView
import io.gallero.sdk.reactnative.components.document_scanner_view.DocumentScannerErrorEvent
import io.gallero.sdk.reactnative.components.document_scanner_view.GalleroDocumentScannerView
import io.gallero.sdk.reactnative.models.BaseEvent

/**
 * Convert dp to px with current screen density
 */
fun Int.toPx(resources: Resources) = (this * resources.displayMetrics.density).toInt()

/**
 * Convert dp to px with current screen density
 */
fun Double.toPx(resources: Resources) = (resources.displayMetrics.density * this).toInt()

/**
 * Re-measures the view with its current measured size and lays it out within its current bounds.
 */
fun View.layoutView() {
    // EXACTLY specs with the current measured size make the view and its children measure again
    // without changing size.
    measure(
        View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY)
    )
    // Lays the view out again within its current left, top, right and bottom bounds.
    layout(left, top, right, bottom)
}

fun View.sendEvent(event: BaseEvent) {
    // The surface id and the view id together target the event at this view instance in
    // JavaScript.
    val surfaceId = UIManagerHelper.getSurfaceId(this)
    // The view's context must be a ReactContext, or this cast throws.
    event.send(surfaceId, this.context as ReactContext, this.id)
}

fun <T> Result<T>.getOrSendBarcodeErrorEvent(view: GalleroBarcodeScannerView): T? {
    return try {
        // Returns the value when present; any Throwable from getOrThrow is caught below.
        getOrThrow()
    } catch (ex: Throwable) {
        // The error goes to JavaScript as an event, and the caller gets null to stop its work.
        view.sendEvent(BarcodeErrorEvent(ex))
        null
    }
}

fun <T> Result<T>.getOrSendDocumentErrorEvent(view: GalleroDocumentScannerView): T? {
    return try {
        getOrThrow()
    } catch (ex: Throwable) {
        // Same pattern as the barcode variant, but it sends a document scanner error event.
        view.sendEvent(DocumentScannerErrorEvent(ex))
        null
    }
}
