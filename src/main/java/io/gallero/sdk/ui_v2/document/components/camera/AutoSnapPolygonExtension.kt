package io.gallero.sdk.ui_v2.document.components.camera

/**
 * The [AutoSnapPolygonExtension] manages how the polygon changes its appearance after an auto snap has been triggered.
 */
internal interface AutoSnapPolygonExtension {
    /**
     * @return `true` if all the new detections should be ignored for the given time. The polygon should still be displayed
     *  even if there is no further update.
     */
    fun ignoreNewDetections(): Boolean = false

    /**
     * Called once the new detection has been captured. This is the place to change the colors, or the appearance of the auto snap.
     * The implementation of the `AutoSnapPolygonExtension` interface is responsible for resetting the appearance or
     * anything else it changed.
     */
    fun initAppearance() {}
}
