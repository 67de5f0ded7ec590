/*
 * Hosts an Android polygon-cropping view inside Compose and keeps it in sync with a CroppingState.
 * One view tree is inflated and remembered, and the polygon editor and magnifier are looked up
 * from it. Effects push rotation, polygon, guide lines, colors and the image into the editor when
 * those values change. Edits flow back only when a drag ends, through a listener that hands
 * CroppingState a copied list of points. In inspection mode an empty FrameLayout is used, so both
 * lookups find nothing and every editor call is skipped.
 */
package io.gallero.sdk.ui_v2.document.screen.crop

import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.viewinterop.AndroidView
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.EditPolygonImageView
import io.gallero.sdk.ui.MagnifierView
import io.gallero.sdk.ui_v2.document.R

@Composable
internal fun CropPolygonImageView(
    modifier: Modifier = Modifier,
    croppingState: CroppingState,
    imageState: State<ImageRef?>,
    edgeColor: Color = Color.White,
    snapEdgeColor: Color = Color.White,
    anchorColor: Color = Color.White
) {
    val isPreview = LocalInspectionMode.current
    val context = LocalContext.current
    // Remembered so recomposition reuses one tree; it is inflated without a parent because
    // AndroidView attaches it later.
    val croppingScreenLayout: View = remember {
        if (isPreview) {
            FrameLayout(context)
        } else {
            LayoutInflater.from(context)
                .inflate(
                    R.layout.cropping_screen_view_magnifier_wrapper,
                    null, false
                )
        }
    }
    val editPolygonView = remember {
        croppingScreenLayout.findViewById<EditPolygonImageView?>(R.id.polygon_view)
    }
    val magnifierView = remember {
        croppingScreenLayout.findViewById<MagnifierView?>(R.id.magnifier)
    }

    //region Restore view state if state changed
    LaunchedEffect(croppingState.rotation.collectAsState().value) {
        // Animates only when the view is already on screen; before attachment the angle is set
        // directly, so the first frame shows the final rotation.
        if (croppingScreenLayout.isAttachedToWindow)
            editPolygonView?.setRotationAnimated(croppingState.rotation.value.toFloat())
        else
            editPolygonView?.setRotation(croppingState.rotation.value.toFloat())
    }
    LaunchedEffect(croppingState.polygon.collectAsState().value) {
        if (!isPreview) editPolygonView?.setPolygon(croppingState.polygon.value)
    }
    // Keying on the joined list restarts the effect when either line list changes.
    LaunchedEffect(croppingState.horizontalLines.collectAsState().value + croppingState.verticalLines.collectAsState().value) {
        if (!isPreview) editPolygonView?.setLines(
            croppingState.horizontalLines.value,
            croppingState.verticalLines.value
        )
    }
    //endregion

    //region Configure view colors, image and magnifier when the image changes
    LaunchedEffect(imageState.value) {
        // Colors are read only inside this image-keyed effect, so a color change alone shows up
        // only at the next image change.
        editPolygonView?.setEdgeColor(edgeColor.toArgb())
        editPolygonView?.setEdgeColorOnLine(snapEdgeColor.toArgb())
        editPolygonView?.setAnchorPointsColor(anchorColor.toArgb())
        // If the bitmap conversion fails, getOrNull yields null and the editor is given no image.
        editPolygonView?.setImageBitmap(imageState.value?.toBitmap()?.getOrNull())
        // The magnifier is linked only after the bitmap is set.
        editPolygonView?.let { magnifierView?.setupMagnifier(it) }
    }
    //endregion

    if (imageState.value != null)
        // With no image an empty Box is drawn with the same modifier, so the layout keeps its
        // size.
        AndroidView(
            factory = {
                //Set polygon changed listener before return
                if (!isPreview)
                    editPolygonView!!.setEditPolygonDragStateListener(object : EditPolygonImageView.EditPolygonDragStateListener {
                        override fun onPolygonDragStateChanged(isDrag: Boolean) {
                        // Reports only when a drag ends, so CroppingState is not updated for every
                        // movement.
                        if (!isDrag)
                            // Each point is copied into a new PointF, so later edits by the view
                            // do not change the list held by CroppingState.
                            croppingState.onPolygonChanged(
                                editPolygonView.getPolygon().map { PointF(it.x, it.y) }.toList() // <<< Copy is good idea ;)
                            )
                        }
                    })

                croppingScreenLayout
            },
            modifier = modifier.clipToBounds()
        )
    else
        Box(modifier = modifier.clipToBounds())
}
