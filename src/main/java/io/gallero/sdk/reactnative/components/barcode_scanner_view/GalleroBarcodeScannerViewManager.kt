/*
 * Connects a React Native barcode scanner component to the native GalleroBarcodeScannerView. JS
 * props arrive through the generated delegate and fall into three groups. Camera and finder props
 * write into the scanner view's camera configuration or finder controller. Overlay style props
 * fill the view's polygonStyle and textStyle and are then pushed with setOverlayAppearance. The
 * config* props rebuild the scanner's BarcodeScannerConfiguration one field at a time. Commands
 * (freeze, unfreeze, bind overlay) arrive as string ids through receiveCommand. Native events are
 * exported under three names that JS receives as onBarcodeScannerResult, onSelectBarcodeResult and
 * onError.
 */
package io.gallero.sdk.reactnative.components.barcode_scanner_view

import android.graphics.Color
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.GalleroBarcodeScannerViewManagerDelegate
import com.facebook.react.viewmanagers.GalleroBarcodeScannerViewManagerInterface
import io.gallero.sdk.barcode.BarcodeAccumulationConfiguration
import io.gallero.sdk.barcode.BarcodeDocumentFormat
import io.gallero.sdk.barcode.BarcodeDocumentFormats
import io.gallero.sdk.barcode.BarcodeFormatCommonConfiguration
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.BarcodeScannerEngineMode
import io.gallero.sdk.barcode.ui.BarcodeOverlayTextFormat
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.reactnative.extensions.Utils
import io.gallero.sdk.reactnative.extensions.extractBarcodeFormatConfigurations
import io.gallero.sdk.reactnative.extensions.getOrSendBarcodeErrorEvent
import io.gallero.sdk.reactnative.extensions.toJSON
import io.gallero.sdk.reactnative.extensions.toPx
import io.gallero.sdk.reactnative.models.BarcodeItemOverlayViewConfig
import io.gallero.sdk.reactnative.models.CameraConfiguration
import io.gallero.sdk.reactnative.models.FinderInsets
import io.gallero.sdk.reactnative.models.FinderViewConfiguration
import io.gallero.sdk.reactnative.models.ZoomRangeConfig
import io.gallero.sdk_wrapper.SBWrapper

/**
 * React Native view manager that turns JS props and commands into calls on
 * GalleroBarcodeScannerView. Most setters reach through the nullable scannerView and do nothing
 * when it or its controllers are absent.
 */
@ReactModule(name = GalleroBarcodeScannerViewManager.NAME)
class GalleroBarcodeScannerViewManager :
  SimpleViewManager<GalleroBarcodeScannerView>(),
    GalleroBarcodeScannerViewManagerInterface<GalleroBarcodeScannerView> {
  /**
   * Built once in init and returned by getDelegate; the generated delegate routes each incoming
   * prop and command by name to the matching interface method in this class.
   */
  private val mDelegate: ViewManagerDelegate<GalleroBarcodeScannerView>

  init {
    mDelegate = GalleroBarcodeScannerViewManagerDelegate(this)
  }

  override fun getDelegate(): ViewManagerDelegate<GalleroBarcodeScannerView>? {
    return mDelegate
  }

  override fun getName(): String {
    return NAME
  }

  /**
   * Each mounted JS component gets its own view instance, so all per-view state lives on that view
   * and not on this manager.
   */
  public override fun createViewInstance(context: ThemedReactContext): GalleroBarcodeScannerView {
    return GalleroBarcodeScannerView(context)
  }

  /**
   * The keys are the native event names and the values are the JS handler props. The view must
   * emit events under exactly these keys, for example "error", or the JS handlers never fire.
   */
  override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
    return MapBuilder.of(
      "barcodeScannerResult",
      MapBuilder.of("registrationName", "onBarcodeScannerResult"),
      "selectBarcodeResult",
      MapBuilder.of("registrationName", "onSelectBarcodeResult"),
      "error",
      MapBuilder.of("registrationName", "onError")
    )
  }

  /**
   * Unfreezing and freezing only start or stop the camera preview on the view controller; scanning
   * settings are left as they are.
   */
  override fun unfreezeCamera(view: GalleroBarcodeScannerView) {
    val cameraModule = view.scannerView?.viewController ?: return

    cameraModule.startPreview()
  }

  override fun freezeCamera(view: GalleroBarcodeScannerView) {
    val cameraModule = view.scannerView?.viewController ?: return

    cameraModule.stopPreview()
  }

  /**
   * bindingConfig is a JSON string that gson parses into a BarcodeItemOverlayViewConfig. The view
   * stores that config against the barcode uuid.
   */
  override fun bindBarcodeItemOverlayView(view: GalleroBarcodeScannerView, barcodeItemUuid: String, bindingConfig: String) {
    val barcodeItemOverlayViewConfig = SBWrapper.gson.fromJson(
      bindingConfig,
      BarcodeItemOverlayViewConfig::class.java
    )

    // Stamps the bind with the current epoch time in milliseconds before the config is handed to
    // the view.
    barcodeItemOverlayViewConfig.lastBind = System.currentTimeMillis()

    view.updateBarcodeItemOverlayViewBinder(barcodeItemUuid, barcodeItemOverlayViewConfig)
    // Re-applies the overlay appearance after the binder entry changes, in the same way the
    // overlay style setters below do.
    view.setOverlayAppearance()
  }

  override fun receiveCommand(root: GalleroBarcodeScannerView, commandId: String?, args: ReadableArray?) {

    // Dispatches on the command's string id. Any other id, including null, throws an Error instead
    // of being ignored.
    when (commandId) {
      "bindBarcodeItemOverlayView" -> {
        // Null args are silently ignored. Otherwise args must be [uuid, configJson], and a null
        // element makes the !! below throw.
        if (args == null) return

        val barcodeItemUuid = args.getString(0)!!
        val bindingConfig = args.getString(1)!!

        bindBarcodeItemOverlayView(root, barcodeItemUuid, bindingConfig)
      }
      "unfreezeCamera" -> unfreezeCamera(root)
      "freezeCamera" -> freezeCamera(root)
      else -> throw Error("Unrecognized command ${commandId}")
    }
  }

  @ReactProp(name = "scanningEnabled")
  override fun setScanningEnabled(view: GalleroBarcodeScannerView, value: Boolean) {
    // Records the state on the wrapper view as well as pushing it to the live controller. The
    // controller call is skipped when there is no controller.
    view.setFrameProcessingState(value)
    view.scannerView?.viewController?.setFrameProcessingEnabled(value)

  }

  @ReactProp(name = "flashEnabled")
  override fun setFlashEnabled(view: GalleroBarcodeScannerView, value: Boolean) {
    // Same pattern as scanningEnabled: the flash state is kept on the wrapper and also applied to
    // the controller if one exists.
    view.setFlashState(value)
    view.scannerView?.viewController?.useFlash(value)
  }

  @ReactProp(name = "cameraModule")
  override fun setCameraModule(view: GalleroBarcodeScannerView, value: String?) {
    // A null module leaves the current camera module unchanged instead of resetting it.
    if (value == null) return

    view.scannerView?.cameraConfiguration?.cameraModule = Utils.cameraModuleFromJson(value)
    // The preview is restarted after the module in the configuration changes.
    view.scannerView?.viewController?.restartPreview()
  }

  @ReactProp(name = "cameraTouchToFocusEnabled")
  override fun setCameraTouchToFocusEnabled(view: GalleroBarcodeScannerView, value: Boolean) {
    view.scannerView?.cameraConfiguration?.autoFocusOnTouch = value
  }

  @ReactProp(name = "cameraZoomRange")
  override fun setCameraZoomRange(view: GalleroBarcodeScannerView, value: ReadableMap?) {
    // A null map resets the range to DEFAULT_ZOOM_RANGE. Otherwise the map is serialized to JSON
    // and parsed into ZoomRangeConfig, so {minZoom: 1, maxZoom: 4} becomes ZoomRange(1, 4).
    var zoomRange = CameraConfiguration.DEFAULT_ZOOM_RANGE

    if (value != null) {
      val zoomRangeConfig = SBWrapper.gson.fromJson(
        value.toJSON().toString(),
        ZoomRangeConfig::class.java
      )
      zoomRange = ZoomRange(zoomRangeConfig.minZoom, zoomRangeConfig.maxZoom)
    }

    view.scannerView?.cameraConfiguration?.physicalZoomRange = zoomRange

  }

  @ReactProp(name = "minFocusDistanceLock")
  override fun setMinFocusDistanceLock(view: GalleroBarcodeScannerView, value: Boolean) {
    // The focus lock is changed on the configuration and then the preview is restarted.
    view.scannerView?.cameraConfiguration?.lockMinFocusDistance(value)
    view.scannerView?.viewController?.restartPreview()
  }

  @ReactProp(name = "cameraZoomFactor")
  override fun setCameraZoomFactor(view: GalleroBarcodeScannerView, value: Float) {
    // The ratio is stored as given. This method does no clamping against cameraZoomRange.
    view.scannerView?.cameraConfiguration?.physicalZoomRatio = value
  }

  @ReactProp(name = "finderRequiredAspectRatios")
  override fun setFinderRequiredAspectRatios(view: GalleroBarcodeScannerView, value: ReadableMap?) {
    // Only a single ratio can come from JS; it is wrapped in a one-element list. A null map falls
    // back to DEFAULT_ASPECT_RATIO.
    var finderAspectRatio = FinderViewConfiguration.DEFAULT_ASPECT_RATIO
    if (value != null) {
      val ratioConfig = SBWrapper.gson.fromJson(
        value.toJSON().toString(),
        AspectRatio::class.java
      )
      finderAspectRatio = listOf(ratioConfig)
    }

    view.scannerView?.finderViewController?.setRequiredAspectRatios(finderAspectRatio)

    // Kept on the view so that setFinderEnabled can re-apply the same ratios after toggling the
    // finder.
    view.finderAspectRatio = finderAspectRatio
  }

  @ReactProp(name = "finderInset")
  override fun setFinderInset(view: GalleroBarcodeScannerView, value: ReadableMap?) {
    // A null map uses DEFAULT_FINDER_INSETS. Each side is converted with toPx against the view's
    // resources before it reaches the controller.
    var finderInset = FinderViewConfiguration.DEFAULT_FINDER_INSETS
    if (value != null) {
      finderInset = SBWrapper.gson.fromJson(
        value.toJSON().toString(),
        FinderInsets::class.java
      )
    }

    view.scannerView?.finderViewController?.setFinderInset(
      finderInset.left.toPx(view.resources),
      finderInset.top.toPx(view.resources),
      finderInset.right.toPx(view.resources),
      finderInset.bottom.toPx(view.resources),
    )
  }

  @ReactProp(name = "finderEnabled")
  override fun setFinderEnabled(view: GalleroBarcodeScannerView, value: Boolean) {
    view.scannerView?.finderViewController?.setFinderEnabled(value)
    // Re-sends the ratios stored by setFinderRequiredAspectRatios after every enable or disable,
    // so the two props can arrive in either order.
    view.scannerView?.finderViewController?.setRequiredAspectRatios(view.finderAspectRatio)
  }

  @ReactProp(name = "finderStrokeWidth")
  override fun setFinderStrokeWidth(view: GalleroBarcodeScannerView, value: Int) {
    // Stroke width and minimum padding go through the same toPx conversion as the insets.
    view.scannerView?.finderViewController?.setStrokeWidth(value.toPx(view.resources))
  }

  @ReactProp(name = "finderStrokeColor", customType = "Color")
  override fun setFinderStrokeColor(view: GalleroBarcodeScannerView, value: Int?) {
    // A null color falls back to white. The overlay color setter below falls back to
    // DEFAULT_OVERLAY_COLOR instead.
    view.scannerView?.finderViewController?.setStrokeColor(value ?: Color.WHITE)
  }

  @ReactProp(name = "finderOverlayColor", customType = "Color")
  override fun setFinderOverlayColor(view: GalleroBarcodeScannerView, value: Int?) {
    view.scannerView?.finderViewController?.setOverlayColor(value ?: FinderViewConfiguration.DEFAULT_OVERLAY_COLOR)
  }

  @ReactProp(name = "finderMinPadding")
  override fun setFinderMinPadding(view: GalleroBarcodeScannerView, value: Int) {
    view.scannerView?.finderViewController?.setFinderMinPadding(value.toPx(view.resources))
  }

  @ReactProp(name = "overlayStrokeColor", customType = "Color")
  override fun setOverlayStrokeColor(view: GalleroBarcodeScannerView, value: Int?) {
    // Unlike the finder colors, a null overlay color is stored as null rather than replaced by a
    // default. setOverlayAppearance then pushes the current polygon and text styles together.
    view.polygonStyle.strokeColor = value
    view.setOverlayAppearance()
  }

  @ReactProp(name = "overlayPolygonColor", customType = "Color")
  override fun setOverlayPolygonColor(view: GalleroBarcodeScannerView, value: Int?) {
    view.polygonStyle.fillColor = value
    view.setOverlayAppearance()
  }

  @ReactProp(name = "overlayTextColor", customType = "Color")
  override fun setOverlayTextColor(view: GalleroBarcodeScannerView, value: Int?) {
    view.textStyle.textColor = value
    view.setOverlayAppearance()
  }

  @ReactProp(name = "overlayTextContainerColor", customType = "Color")
  override fun setOverlayTextContainerColor(view: GalleroBarcodeScannerView, value: Int?) {
    view.textStyle.textContainerColor = value
    view.setOverlayAppearance()
  }

  @ReactProp(name = "overlayTextFormat")
  override fun setOverlayTextFormat(view: GalleroBarcodeScannerView, value: String?) {
    // The format arrives as a JSON string and is parsed with gson. Null clears the format.
    view.textStyle.textFormat = value?.let {
      SBWrapper.gson.fromJson(it, BarcodeOverlayTextFormat::class.java)
    }
    view.setOverlayAppearance()
  }

  @ReactProp(name = "overlayEnabled")
  override fun setOverlayEnabled(view: GalleroBarcodeScannerView, value: Boolean) {
    view.scannerView?.selectionOverlayController?.setEnabled(value)
  }

  @ReactProp(name = "overlayLoadingTextValue")
  override fun setOverlayLoadingTextValue(view: GalleroBarcodeScannerView?, value: String?) {
    // LOADING_TEXT is accessed through the class name, so the value is shared by every scanner
    // view and not held per view; the view argument is not used.
    BarcodeItemOverlayViewConfig.LOADING_TEXT = value
  }

  @ReactProp(name = "overlayBarcodeItemOverlayViewBinder")
  override fun setOverlayBarcodeItemOverlayViewBinder(view: GalleroBarcodeScannerView, value: Boolean) {
    view.setBarcodeItemOverlayViewBinder(value)
  }

  @ReactProp(name = "configFormatConfigurations")
  override fun setConfigFormatConfigurations(view: GalleroBarcodeScannerView, value: ReadableArray?) {
    // Every config* setter follows one pattern. It returns early when there is no scanner, copies
    // the current configuration, changes one field and applies it again. Copying keeps the fields
    // that earlier config props set. A failed setConfiguration is reported to JS as an error event
    // through getOrSendBarcodeErrorEvent.
    val scanner = view.barcodeScanner ?: return
    val config: BarcodeScannerConfiguration = scanner.copyCurrentConfiguration()

    val configs = value?.extractBarcodeFormatConfigurations()
    // A null array, or one that yields no configurations, falls back to a single
    // BarcodeFormatCommonConfiguration with its defaults.
    config.barcodeFormatConfigurations = configs ?: listOf(BarcodeFormatCommonConfiguration())

    val result = scanner.setConfiguration(config)
    result.getOrSendBarcodeErrorEvent(view)
  }

  @ReactProp(name = "configExtractedDocumentFormats")
  override fun setConfigExtractedDocumentFormats(view: GalleroBarcodeScannerView, value: ReadableArray?) {
    val scanner = view.barcodeScanner ?: return
    val config: BarcodeScannerConfiguration = scanner.copyCurrentConfiguration()

    // Each element is cast to String before BarcodeDocumentFormat.fromJson, so a non-string
    // element throws. A null array selects BarcodeDocumentFormats.all.
    val docs = value?.toArrayList()?.map { BarcodeDocumentFormat.fromJson(it as String) }
    config.extractedDocumentFormats = docs ?: BarcodeDocumentFormats.all

    val result = scanner.setConfiguration(config)
    result.getOrSendBarcodeErrorEvent(view)
  }

  @ReactProp(name = "configOnlyAcceptDocuments")
  override fun setConfigOnlyAcceptDocuments(view: GalleroBarcodeScannerView, value: Boolean) {
    val scanner = view.barcodeScanner ?: return
    val config: BarcodeScannerConfiguration = scanner.copyCurrentConfiguration()

    config.onlyAcceptDocuments = value

    val result = scanner.setConfiguration(config)
    result.getOrSendBarcodeErrorEvent(view)
  }

  @ReactProp(name = "configReturnBarcodeImage")
  override fun setConfigReturnBarcodeImage(view: GalleroBarcodeScannerView, value: Boolean) {
    val scanner = view.barcodeScanner ?: return
    val config: BarcodeScannerConfiguration = scanner.copyCurrentConfiguration()

    config.returnBarcodeImage = value

    val result = scanner.setConfiguration(config)
    result.getOrSendBarcodeErrorEvent(view)
  }

  @ReactProp(name = "configEngineMode")
  override fun setConfigEngineMode(view: GalleroBarcodeScannerView, value: String?) {
    val scanner = view.barcodeScanner ?: return
    val config: BarcodeScannerConfiguration = scanner.copyCurrentConfiguration()

    // A null mode falls back to NEXT_GEN.
    config.engineMode = value?.let { BarcodeScannerEngineMode.fromJson(it) } ?: BarcodeScannerEngineMode.NEXT_GEN

    val result = scanner.setConfiguration(config)
    result.getOrSendBarcodeErrorEvent(view)
  }

  @ReactProp(name = "configAccumulation")
  override fun setConfigAccumulation(view: GalleroBarcodeScannerView, value: ReadableMap?) {
    val scanner = view.barcodeScanner ?: return
    val config: BarcodeScannerConfiguration = scanner.copyCurrentConfiguration()

    // The JS map is passed to the accumulation constructor as a HashMap; a null map uses
    // BarcodeAccumulationConfiguration.default().
    config.accumulationConfig = if (value !== null) {
      BarcodeAccumulationConfiguration(value.toHashMap())
    } else {
      BarcodeAccumulationConfiguration.default()
    }

    val result = scanner.setConfiguration(config)
    result.getOrSendBarcodeErrorEvent(view)
  }


  @ReactProp(name = "configOptimizedForOverlays")
  override fun setConfigOptimizedForOverlays(view: GalleroBarcodeScannerView, value: Boolean) {
    val scanner = view.barcodeScanner ?: return
    val config: BarcodeScannerConfiguration = scanner.copyCurrentConfiguration()

    config.optimizedForOverlays = value

    val result = scanner.setConfiguration(config)
    result.getOrSendBarcodeErrorEvent(view)
  }

  @ReactProp(name = "hardwareButtonsEnabled")
  override fun setHardwareButtonsEnabled(view: GalleroBarcodeScannerView, value: Boolean) {
  }

  companion object {
    const val NAME = "GalleroBarcodeScannerView"
  }
}
