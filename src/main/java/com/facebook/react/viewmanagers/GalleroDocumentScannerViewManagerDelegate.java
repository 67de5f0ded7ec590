/*
 * Routes property updates and commands that arrive by name to the typed setters and actions of a
 * view manager that implements the scanner interface. setProperty turns each known prop name into
 * exactly one setter call and fills in a fixed default when the incoming value is null. Any name
 * it does not know goes to the base delegate. receiveCommand maps three command names onto camera
 * actions. Nothing is stored here beyond the manager reference held by the base class.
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
 * U must be both a BaseViewManager and the scanner interface: the base delegate uses it for shared
 * view props, while this class calls the scanner-specific setters on the same object.
 */
public class GalleroDocumentScannerViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & GalleroDocumentScannerViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  /**
   * The base constructor keeps viewManager as mViewManager, which every branch below calls.
   */
  public GalleroDocumentScannerViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    // A null value is replaced by the default written in its case, so boolean and double setters
    // never receive null; for example, a null acceptedAngleScore reaches setAcceptedAngleScore as
    // 75.0. A non-null value is cast directly: (boolean) needs a Boolean and (double) needs a
    // Double, and any other boxed type throws ClassCastException.
    switch (propName) {
      case "flashEnabled":
        mViewManager.setFlashEnabled(view, value == null ? false : (boolean) value);
        break;
      case "hardwareButtonsEnabled":
        mViewManager.setHardwareButtonsEnabled(view, value == null ? true : (boolean) value);
        break;
      case "detectDocumentAfterSnap":
        mViewManager.setDetectDocumentAfterSnap(view, value == null ? true : (boolean) value);
        break;
      case "acceptedAngleScore":
        mViewManager.setAcceptedAngleScore(view, value == null ? (double) 75 : (double) value);
        break;
      case "acceptedSizeScore":
        mViewManager.setAcceptedSizeScore(view, value == null ? (double) 80 : (double) value);
        break;
      case "acceptedBrightnessThreshold":
        mViewManager.setAcceptedBrightnessThreshold(view, value == null ? (double) 0 : (double) value);
        break;
      case "acceptedAspectRatioScore":
        mViewManager.setAcceptedAspectRatioScore(view, value == null ? (double) 85 : (double) value);
        break;
      case "requiredAspectRatios":
        // Array and map props are cast with no default, so a null value reaches the setter as
        // null.
        mViewManager.setRequiredAspectRatios(view, (ReadableArray) value);
        break;
      case "ignoreOrientationMismatch":
        mViewManager.setIgnoreOrientationMismatch(view, value == null ? false : (boolean) value);
        break;
      case "partiallyVisibleDocumentConfiguration":
        mViewManager.setPartiallyVisibleDocumentConfiguration(view, (ReadableMap) value);
        break;
      case "autoSnappingEnabled":
        mViewManager.setAutoSnappingEnabled(view, value == null ? true : (boolean) value);
        break;
      case "autoSnappingSensitivity":
        // The float literal is widened, so the default delivered is 0.6600000262260437 rather than
        // exactly 0.66.
        mViewManager.setAutoSnappingSensitivity(view, value == null ? (double) 0.66f : (double) value);
        break;
      case "autoSnappingDelay":
        mViewManager.setAutoSnappingDelay(view, value == null ? (double) 1.f : (double) value);
        break;
      case "cameraModule":
        // String props also get a default name when null, so these setters see a non-null String
        // even though the interface marks the parameter nullable.
        mViewManager.setCameraModule(view, value == null ? "BACK" : (String) value);
        break;
      case "cameraPreviewMode":
        mViewManager.setCameraPreviewMode(view, value == null ? "FILL_IN" : (String) value);
        break;
      case "photoQualityPrioritization":
        mViewManager.setPhotoQualityPrioritization(view, value == null ? "BALANCED" : (String) value);
        break;
      case "touchToFocusEnabled":
        mViewManager.setTouchToFocusEnabled(view, value == null ? true : (boolean) value);
        break;
      case "finderEnabled":
        mViewManager.setFinderEnabled(view, value == null ? false : (boolean) value);
        break;
      case "finderLineColor":
        // Colour props go through ColorPropConverter.getColor with the view's Context, and the
        // result is passed on as a nullable Integer.
        mViewManager.setFinderLineColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "finderLineWidth":
        mViewManager.setFinderLineWidth(view, value == null ? (double) 2 : (double) value);
        break;
      case "finderOverlayColor":
        mViewManager.setFinderOverlayColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "finderCornerRadius":
        mViewManager.setFinderCornerRadius(view, value == null ? (double) 10 : (double) value);
        break;
      case "finderMinimumPadding":
        mViewManager.setFinderMinimumPadding(view, value == null ? (double) 20 : (double) value);
        break;
      case "finderAspectRatio":
        mViewManager.setFinderAspectRatio(view, (ReadableMap) value);
        break;
      case "polygonEnabled":
        mViewManager.setPolygonEnabled(view, value == null ? true : (boolean) value);
        break;
      case "polygonBackgroundColor":
        mViewManager.setPolygonBackgroundColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "polygonBackgroundColorOK":
        mViewManager.setPolygonBackgroundColorOK(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "polygonColor":
        mViewManager.setPolygonColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "polygonColorOK":
        mViewManager.setPolygonColorOK(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "polygonLineWidth":
        mViewManager.setPolygonLineWidth(view, value == null ? (double) 3 : (double) value);
        break;
      case "polygonCornerRadius":
        mViewManager.setPolygonCornerRadius(view, value == null ? (double) 8 : (double) value);
        break;
      case "polygonAutoSnapProgressColor":
        mViewManager.setPolygonAutoSnapProgressColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "polygonAutoSnapProgressLineWidth":
        mViewManager.setPolygonAutoSnapProgressLineWidth(view, value == null ? (double) 5 : (double) value);
        break;
      case "polygonAutoSnapProgressEnabled":
        mViewManager.setPolygonAutoSnapProgressEnabled(view, value == null ? true : (boolean) value);
        break;
      // Names not matched above, such as general view props, are handled by
      // BaseViewManagerDelegate.
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
    // There is no default branch, so an unrecognised command name is ignored without error.
    switch (commandName) {
      case "freezeCamera":
        mViewManager.freezeCamera(view);
        break;
      case "unfreezeCamera":
        mViewManager.unfreezeCamera(view);
        break;
      case "snapDocument":
        // This requires args to be non-null and to hold a boolean at index 0; null args throws
        // NullPointerException here.
        mViewManager.snapDocument(view, args.getBoolean(0));
        break;
    }
  }
}
