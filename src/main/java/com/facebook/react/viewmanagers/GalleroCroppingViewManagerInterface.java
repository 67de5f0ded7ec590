/*
 * Declares the cropping view manager's methods: six prop setters the delegate calls by prop name
 * and four commands it dispatches by command name. Only rotate takes an argument.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface GalleroCroppingViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setImageFileSrc(T view, @Nullable String value);
  void setImageRefSrc(T view, @Nullable String value);
  void setEdgeColor(T view, @Nullable Integer value);
  /**
   * The edge width is a double here, not an int like the scanner's stroke width.
   */
  void setEdgeLineWidth(T view, double value);
  void setEdgeColorOnLine(T view, @Nullable Integer value);
  void setAnchorPointsColor(T view, @Nullable Integer value);
  void resetPolygon(T view);
  void detectPolygon(T view);
  void rotate(T view, boolean clockwise);
  void extractCroppedArea(T view);
}
