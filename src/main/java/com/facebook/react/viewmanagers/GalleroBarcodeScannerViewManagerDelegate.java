/*
 * Routes React Native prop updates and view commands for the barcode scanner view to the matching
 * typed setter or command on the wrapped view manager. setProperty turns each raw bridge value
 * into the type the interface declares, using a fixed default when the value is null. It hands
 * names it does not match to the base delegate, which handles the props shared by all views.
 * receiveCommand maps command names to calls and reads any positional arguments from the array.
 * The delegate keeps no state of its own beyond the view manager passed to the constructor, which
 * the base class holds as mViewManager.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * The bound on U requires the manager to be both a BaseViewManager for T and an implementation of
 * the scanner interface, so mViewManager can take both the common calls and the scanner-specific
 * setters and commands.
 */
public class GalleroBarcodeScannerViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & GalleroBarcodeScannerViewManagerInterface<T>>
        extends BaseViewManagerDelegate<T, U> {
  public GalleroBarcodeScannerViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    // Scalar props fall back to a literal default when value is null, for example
    // finderStrokeWidth becomes 2 and cameraModule becomes "BACK"; map and array props are only
    // cast, so a null reaches the setter unchanged.
    switch (propName) {
      case "flashEnabled":
        // A boolean prop arrives as a boxed Boolean in the Object, and the (boolean) cast unboxes
        // it.
        mViewManager.setFlashEnabled(view, value == null ? false : (boolean) value);
        break;
      case "finderEnabled":
        mViewManager.setFinderEnabled(view, value == null ? false : (boolean) value);
        break;
      case "finderStrokeWidth":
        // Numbers arrive as Double, and intValue truncates toward zero, so 2.9 becomes 2 and -1.5
        // becomes -1.
        mViewManager.setFinderStrokeWidth(view, value == null ? 2 : ((Double) value).intValue());
        break;
      case "finderStrokeColor":
        // ColorPropConverter resolves the raw value with the view's Context and yields the
        // nullable Integer that the color setters take.
        mViewManager.setFinderStrokeColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "finderOverlayColor":
        mViewManager.setFinderOverlayColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "finderMinPadding":
        mViewManager.setFinderMinPadding(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "finderInset":
        mViewManager.setFinderInset(view, (ReadableMap) value);
        break;
      case "finderRequiredAspectRatios":
        mViewManager.setFinderRequiredAspectRatios(view, (ReadableMap) value);
        break;
      case "cameraZoomFactor":
        // A null zoom factor becomes 0f; otherwise the Double is narrowed to float.
        mViewManager.setCameraZoomFactor(view, value == null ? (float) 0 : ((Double) value).floatValue());
        break;
      case "cameraZoomRange":
        mViewManager.setCameraZoomRange(view, (ReadableMap) value);
        break;
      case "cameraModule":
        mViewManager.setCameraModule(view, value == null ? "BACK" : (String) value);
        break;
      case "cameraTouchToFocusEnabled":
        mViewManager.setCameraTouchToFocusEnabled(view, value == null ? true : (boolean) value);
        break;
      case "hardwareButtonsEnabled":
        mViewManager.setHardwareButtonsEnabled(view, value == null ? true : (boolean) value);
        break;
      case "scanningEnabled":
        mViewManager.setScanningEnabled(view, value == null ? true : (boolean) value);
        break;
      case "minFocusDistanceLock":
        mViewManager.setMinFocusDistanceLock(view, value == null ? false : (boolean) value);
        break;
      case "overlayEnabled":
        mViewManager.setOverlayEnabled(view, value == null ? false : (boolean) value);
        break;
      case "overlayPolygonColor":
        mViewManager.setOverlayPolygonColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "overlayStrokeColor":
        mViewManager.setOverlayStrokeColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "overlayTextColor":
        mViewManager.setOverlayTextColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "overlayTextContainerColor":
        mViewManager.setOverlayTextContainerColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "overlayTextFormat":
        mViewManager.setOverlayTextFormat(view, value == null ? "CODE_AND_TYPE" : (String) value);
        break;
      case "overlayLoadingTextValue":
        // Unlike the other string props, the loading text has no default, so null stays null.
        mViewManager.setOverlayLoadingTextValue(view, value == null ? null : (String) value);
        break;
      case "overlayBarcodeItemOverlayViewBinder":
        mViewManager.setOverlayBarcodeItemOverlayViewBinder(view, value == null ? false : (boolean) value);
        break;
      case "configFormatConfigurations":
        mViewManager.setConfigFormatConfigurations(view, (ReadableArray) value);
        break;
      case "configExtractedDocumentFormats":
        mViewManager.setConfigExtractedDocumentFormats(view, (ReadableArray) value);
        break;
      case "configOnlyAcceptDocuments":
        mViewManager.setConfigOnlyAcceptDocuments(view, value == null ? false : (boolean) value);
        break;
      case "configReturnBarcodeImage":
        mViewManager.setConfigReturnBarcodeImage(view, value == null ? false : (boolean) value);
        break;
      case "configEngineMode":
        mViewManager.setConfigEngineMode(view, value == null ? "NEXT_GEN" : (String) value);
        break;
      case "configAccumulation":
        mViewManager.setConfigAccumulation(view, (ReadableMap) value);
        break;
      case "configOptimizedForOverlays":
        mViewManager.setConfigOptimizedForOverlays(view, value == null ? false : (boolean) value);
        break;
      // Props not listed here go to BaseViewManagerDelegate.
      default:
        super.setProperty(view, propName, value);
    }
  }
  @Override
  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
    // A command name that is not listed matches no case and makes no call.
    switch(commandName){
      case "freezeCamera":
        mViewManager.freezeCamera(view);
        break;
      case "unfreezeCamera":
        mViewManager.unfreezeCamera(view);
        break;
      case "bindBarcodeItemOverlayView":
        // The first two entries of args are passed in order as the result ID and the JSON config
        // string, so args must hold at least two strings.
        mViewManager.bindBarcodeItemOverlayView(view, args.getString(0), args.getString(1));
        break;
    }
  }
}
