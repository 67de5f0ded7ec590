/*
 * Declares the prop setters and commands that a scanner view manager must implement so the
 * delegate can dispatch to it by name.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Each method takes the target view first. Boolean and double parameters always carry a value
 * because the delegate substitutes defaults for null, while ReadableArray and ReadableMap
 * parameters can arrive as null.
 */
public interface GalleroDocumentScannerViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setFlashEnabled(T view, boolean value);
  void setHardwareButtonsEnabled(T view, boolean value);
  void setDetectDocumentAfterSnap(T view, boolean value);
  void setAcceptedAngleScore(T view, double value);
  void setAcceptedSizeScore(T view, double value);
  void setAcceptedBrightnessThreshold(T view, double value);
  void setAcceptedAspectRatioScore(T view, double value);
  void setRequiredAspectRatios(T view, @Nullable ReadableArray value);
  void setIgnoreOrientationMismatch(T view, boolean value);
  void setPartiallyVisibleDocumentConfiguration(T view, @Nullable ReadableMap value);
  void setAutoSnappingEnabled(T view, boolean value);
  void setAutoSnappingSensitivity(T view, double value);
  void setAutoSnappingDelay(T view, double value);
  /**
   * The delegate supplies a default name when the prop is null, so in practice these String
   * parameters are non-null despite the annotation.
   */
  void setCameraModule(T view, @Nullable String value);
  void setCameraPreviewMode(T view, @Nullable String value);
  void setPhotoQualityPrioritization(T view, @Nullable String value);
  void setTouchToFocusEnabled(T view, boolean value);
  void setFinderEnabled(T view, boolean value);
  /**
   * Colour values come from ColorPropConverter.getColor using the view's Context.
   */
  void setFinderLineColor(T view, @Nullable Integer value);
  void setFinderLineWidth(T view, double value);
  void setFinderOverlayColor(T view, @Nullable Integer value);
  void setFinderCornerRadius(T view, double value);
  void setFinderMinimumPadding(T view, double value);
  void setFinderAspectRatio(T view, @Nullable ReadableMap value);
  void setPolygonEnabled(T view, boolean value);
  void setPolygonBackgroundColor(T view, @Nullable Integer value);
  void setPolygonBackgroundColorOK(T view, @Nullable Integer value);
  void setPolygonColor(T view, @Nullable Integer value);
  void setPolygonColorOK(T view, @Nullable Integer value);
  void setPolygonLineWidth(T view, double value);
  void setPolygonCornerRadius(T view, double value);
  void setPolygonAutoSnapProgressColor(T view, @Nullable Integer value);
  void setPolygonAutoSnapProgressLineWidth(T view, double value);
  void setPolygonAutoSnapProgressEnabled(T view, boolean value);
  /**
   * Invoked by the freezeCamera and unfreezeCamera commands, which take no arguments.
   */
  void freezeCamera(T view);
  void unfreezeCamera(T view);
  /**
   * The value is the boolean at index 0 of the snapDocument command's arguments.
   */
  void snapDocument(T view, boolean value);
}
