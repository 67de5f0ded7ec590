/*
 * Connects React Native to GalleroCroppingView. It creates the views, passes props to the view's
 * setters, runs commands named by strings and declares the two direct events the view can emit.
 * The generated delegate built in init sends prop and command calls back to this manager's
 * interface methods. Those methods act on the view or on its editPolygonImageView. After each
 * batch of prop updates, that inner view is redrawn once.
 */
package io.gallero.sdk.reactnative.components.cropping_view

import android.graphics.Color

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.GalleroCroppingViewManagerDelegate
import com.facebook.react.viewmanagers.GalleroCroppingViewManagerInterface

import io.gallero.sdk.reactnative.extensions.toPx

@ReactModule(name = GalleroCroppingViewManager.NAME)
class GalleroCroppingViewManager : SimpleViewManager<GalleroCroppingView>(),
    GalleroCroppingViewManagerInterface<GalleroCroppingView> {

    private val mDelegate: ViewManagerDelegate<GalleroCroppingView>

    init {
        mDelegate = GalleroCroppingViewManagerDelegate(this)
    }

    override fun getDelegate(): ViewManagerDelegate<GalleroCroppingView>? {
        return mDelegate
    }

    override fun getName(): String {
        return NAME
    }

    override fun createViewInstance(context: ThemedReactContext): GalleroCroppingView {
        return GalleroCroppingView(context)
    }

    /**
     * Maps the native event names "croppedAreaResult" and "error" to the JS props
     * onCroppedAreaResult and onError. The view must emit events under exactly these native names,
     * or no JS handler receives them.
     */
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any>? {
        return MapBuilder.of(
            "croppedAreaResult",
            MapBuilder.of("registrationName", "onCroppedAreaResult"),
            "error",
            MapBuilder.of("registrationName", "onError")
        )
    }

    /**
     * Listeners are detached before the superclass drops the view, so a released view has nothing
     * left attached.
     */
    override fun onDropViewInstance(view: GalleroCroppingView) {
        view.removeAttachedListeners()
        super.onDropViewInstance(view)
    }

    /**
     * Invalidating here, after every prop in the transaction has been applied, redraws the color
     * and width changes once instead of after each setter.
     */
    override fun onAfterUpdateTransaction(view: GalleroCroppingView) {
        view.editPolygonImageView.invalidate()
        super.onAfterUpdateTransaction(view)
    }

    /**
     * Unknown ids throw an Error. For "rotate", the first argument is read as a boolean, and only
     * true gives a clockwise turn. For example, args [false] or null args both rotate with
     * clockwise = false.
     */
    override fun receiveCommand(root: GalleroCroppingView, commandId: String?, args: ReadableArray?) {
        when(commandId){
            "detectPolygon" -> this.detectPolygon(root)
            "rotate" -> this.rotate(root, args?.getBoolean(0) == true)
            "resetPolygon" -> this.resetPolygon(root)
            "extractCroppedArea" -> this.extractCroppedArea(root)
            else -> throw Error("Unrecognized command $commandId")
        }
    }

    override fun resetPolygon(view: GalleroCroppingView) {
        view.resetPolygon()
    }

    override fun detectPolygon(view: GalleroCroppingView) {
        view.detectPolygon()
    }

    override fun rotate(view: GalleroCroppingView, clockwise: Boolean) {
        view.rotate(clockwise)
    }

    @ReactProp(name = "imageFileSrc")
    override fun setImageFileSrc(view: GalleroCroppingView, value: String?) {
        // A null source is ignored, so the view keeps whatever image it already had. imageRefSrc
        // below behaves the same way.
        if(value != null){
            view.setEditingImage(value)
        }
    }

    @ReactProp(name = "imageRefSrc")
    override fun setImageRefSrc(view: GalleroCroppingView, value: String?) {
        if(value != null){
            view.setEditingImageRef(value)
        }
    }

    @ReactProp(name = "edgeColor", customType = "Color")
    override fun setEdgeColor(view: GalleroCroppingView, value: Int?) {
        // A null color falls back to white. The other two color props do the same.
        view.editPolygonImageView.setEdgeColor(value ?: Color.WHITE)
    }

    @ReactProp(name = "edgeLineWidth")
    override fun setEdgeLineWidth(view: GalleroCroppingView, value: Double) {
        // The JS value passes through toPx with the view's resources, and the result is narrowed
        // to a float before it is used as the edge width.
        view.editPolygonImageView.setEdgeWidth(value.toPx(view.resources).toFloat())
    }

    @ReactProp(name = "edgeColorOnLine", customType = "Color")
    override fun setEdgeColorOnLine(view: GalleroCroppingView, value: Int?) {
        view.editPolygonImageView.setEdgeColorOnLine(value ?: Color.WHITE)
    }

    @ReactProp(name = "anchorPointsColor", customType = "Color")
    override fun setAnchorPointsColor(view: GalleroCroppingView, value: Int?) {
        view.editPolygonImageView.setAnchorPointsColor(value ?: Color.WHITE)
    }

    override fun extractCroppedArea(view: GalleroCroppingView) {
        view.extractCroppedArea()
    }

    companion object {
        const val NAME = "GalleroCroppingView"
    }
}
