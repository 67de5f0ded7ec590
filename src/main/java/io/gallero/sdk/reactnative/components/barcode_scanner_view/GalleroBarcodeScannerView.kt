package io.gallero.sdk.reactnative.components.barcode_scanner_view

import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.react.uimanager.ThemedReactContext
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerFactory
import io.gallero.sdk.barcode.ui.BarcodeOverlayTextFormat
import io.gallero.sdk.barcode.ui.BarcodeScannerView
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.reactnative.extensions.sendEvent
import io.gallero.sdk.reactnative.models.BarcodeItemOverlayViewConfig
import io.gallero.sdk.reactnative.models.FinderViewConfiguration
import io.gallero.sdk.reactnative.models.PolygonStyleConfig

/**
 * A native view component that scans barcodes. Each frame's barcodes are sent as a
 * barcodeScannerResult event, a barcode tapped in the overlay as selectBarcodeResult, failures as
 * error events.
 */
class GalleroBarcodeScannerView(context: ThemedReactContext) : FrameLayout(context) {

    /** Text colours and format of the overlay; unset values take the overlay's defaults. */
    class TextStyle(
        var textColor: Int? = null,
        var textContainerColor: Int? = null,
        var textFormat: BarcodeOverlayTextFormat? = null,
    )

    var scannerView: BarcodeScannerView? = null
        private set

    var barcodeScanner: BarcodeScanner? = null
        private set

    var finderAspectRatio: List<AspectRatio> = FinderViewConfiguration.DEFAULT_ASPECT_RATIO

    val polygonStyle = PolygonStyleConfig()

    val textStyle = TextStyle()

    private var frameProcessing = true
    private var flash = false
    private var itemOverlayViewBinder = false

    /** Overlay texts and colours bound from JS, by barcode text. */
    private val itemOverlayViewConfigs = mutableMapOf<String, BarcodeItemOverlayViewConfig>()

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundColor(Color.BLACK)
        try {
            val scanner = BarcodeScannerFactory().create().getOrThrow()
            barcodeScanner = scanner
            val view = BarcodeScannerView(context)
            view.initScanningBehavior(scanner, { result ->
                if (result.barcodes.isNotEmpty()) sendEvent(BarcodeScannerResultEvent(result))
            }, { item -> sendEvent(BarcodeSelectionResultEvent(item)) })
            scannerView = view
            addView(view)
            setOverlayAppearance()
            view.viewController.startPreview()
        } catch (error: Throwable) {
            // The view has no React tag yet; the error goes out once it has one.
            post { sendEvent(BarcodeErrorEvent(error)) }
        }
    }

    fun setFrameProcessingState(enabled: Boolean) {
        frameProcessing = enabled
    }

    fun setFlashState(enabled: Boolean) {
        flash = enabled
    }

    fun setBarcodeItemOverlayViewBinder(enabled: Boolean) {
        itemOverlayViewBinder = enabled
        setOverlayAppearance()
    }

    fun updateBarcodeItemOverlayViewBinder(barcodeItemUuid: String, config: BarcodeItemOverlayViewConfig) {
        itemOverlayViewConfigs[barcodeItemUuid] = config
    }

    /** Applies the polygon and text styles, and the bound item configurations, to the overlay. */
    fun setOverlayAppearance() {
        scannerView?.itemStyle = { item ->
            val bound = itemOverlayViewConfigs[item.text].takeIf { itemOverlayViewBinder }
            BarcodeScannerView.ItemStyle(
                strokeColor = bound?.strokeColorParsed ?: polygonStyle.strokeColor ?: PolygonStyleConfig.DEFAULT_STROKE_COLOR,
                fillColor = bound?.polygonColorParsed ?: polygonStyle.fillColor ?: PolygonStyleConfig.DEFAULT_FILL_COLOR,
                textColor = bound?.textColorParsed ?: textStyle.textColor ?: Color.WHITE,
                text = if (itemOverlayViewBinder) bound?.text ?: BarcodeItemOverlayViewConfig.LOADING_TEXT else item.overlayText(),
            )
        }
        scannerView?.invalidate()
    }

    private fun BarcodeItem.overlayText() = when (textStyle.textFormat ?: BarcodeOverlayTextFormat.CODE_AND_TYPE) {
        BarcodeOverlayTextFormat.NONE -> null
        BarcodeOverlayTextFormat.CODE -> text
        BarcodeOverlayTextFormat.CODE_AND_TYPE -> "$text (${format?.name})"
    }
}
