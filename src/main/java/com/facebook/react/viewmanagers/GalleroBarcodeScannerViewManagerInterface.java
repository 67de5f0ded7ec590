/*
 * Declares the methods a barcode scanner view manager must provide so the delegate can forward
 * props and commands with typed values. The primitive parameters always get a value, because the
 * delegate supplies defaults for null. The @Nullable colors, strings, maps and arrays may get
 * null. The last three methods are commands, which receiveCommand dispatches by name, not props.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface GalleroBarcodeScannerViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setFlashEnabled(T view, boolean value);
  void setFinderEnabled(T view, boolean value);
  void setFinderStrokeWidth(T view, int value);
  /**
   * Color setters take the Integer that ColorPropConverter produces, so they must handle null.
   */
  void setFinderStrokeColor(T view, @Nullable Integer value);
  void setFinderOverlayColor(T view, @Nullable Integer value);
  void setFinderMinPadding(T view, int value);
  void setFinderInset(T view, @Nullable ReadableMap value);
  void setFinderRequiredAspectRatios(T view, @Nullable ReadableMap value);
  void setCameraZoomFactor(T view, float value);
  void setCameraZoomRange(T view, @Nullable ReadableMap value);
  void setCameraModule(T view, @Nullable String value);
  void setCameraTouchToFocusEnabled(T view, boolean value);
  void setHardwareButtonsEnabled(T view, boolean value);
  void setScanningEnabled(T view, boolean value);
  void setMinFocusDistanceLock(T view, boolean value);
  void setOverlayEnabled(T view, boolean value);
  void setOverlayPolygonColor(T view, @Nullable Integer value);
  void setOverlayStrokeColor(T view, @Nullable Integer value);
  void setOverlayTextColor(T view, @Nullable Integer value);
  void setOverlayTextContainerColor(T view, @Nullable Integer value);
  void setOverlayTextFormat(T view, @Nullable String value);
  void setOverlayLoadingTextValue(T view, @Nullable String value);
  void setOverlayBarcodeItemOverlayViewBinder(T view, boolean value);
  void setConfigFormatConfigurations(T view, @Nullable ReadableArray value);
  void setConfigExtractedDocumentFormats(T view, @Nullable ReadableArray value);
  void setConfigOnlyAcceptDocuments(T view, boolean value);
  void setConfigReturnBarcodeImage(T view, boolean value);
  /**
   * As with cameraModule, the delegate replaces null with "NEXT_GEN" before calling this.
   */
  void setConfigEngineMode(T view, @Nullable String value);
  void setConfigAccumulation(T view, @Nullable ReadableMap value);
  void setConfigOptimizedForOverlays(T view, boolean value);
  void freezeCamera(T view);
  void unfreezeCamera(T view);
  /**
   * resultID and jsonConfig are the first and second command arguments, in that order.
   */
  void bindBarcodeItemOverlayView(T view, String resultID, String jsonConfig);
}
