/*
 * Forwards prop updates and commands for the cropping view to the typed methods of the wrapped
 * view manager. It converts each bridge value and uses a default where a scalar prop is null.
 * Props it does not match go to the base delegate, and commands it does not match make no call.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class GalleroCroppingViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & GalleroCroppingViewManagerInterface<T>>
        extends BaseViewManagerDelegate<T, U> {
  public GalleroCroppingViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "imageFileSrc":
        // Neither image source has a default, so a prop that is unset reaches the manager as null.
        mViewManager.setImageFileSrc(view, value == null ? null : (String) value);
        break;
      case "imageRefSrc":
        mViewManager.setImageRefSrc(view, value == null ? null : (String) value);
        break;
      case "edgeColor":
        // Colors are resolved with the view's Context, the same way for all three color props.
        mViewManager.setEdgeColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "edgeLineWidth":
        // The cast unboxes a Double with no narrowing, and null becomes 2.0.
        mViewManager.setEdgeLineWidth(view, value == null ? 2 : (double) value);
        break;
      case "edgeColorOnLine":
        mViewManager.setEdgeColorOnLine(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "anchorPointsColor":
        mViewManager.setAnchorPointsColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
  @Override
  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
    switch(commandName){
      case "resetPolygon":
        mViewManager.resetPolygon(view);
        break;
      case "detectPolygon":
        mViewManager.detectPolygon(view);
        break;
      case "rotate":
        // The first entry of args is the boolean that the manager receives as clockwise.
        mViewManager.rotate(view, args.getBoolean(0));
        break;
      case "extractCroppedArea":
        mViewManager.extractCroppedArea(view);
        break;
    }
  }
}
