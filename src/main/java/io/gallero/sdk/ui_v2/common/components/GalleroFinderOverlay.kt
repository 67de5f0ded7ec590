/*
 * Draws a tinted overlay over a camera preview with a transparent rounded-rectangle finder window
 * cut out of it, and places caller-supplied content around and inside that window. When the
 * composable enters composition it searches the hosting view tree for a camera view and attaches a
 * shared FinderCoreMath to it, then detaches it on dispose. Effects keyed on constraints,
 * alignment, size settings and safe-area insets pass configuration values into that object. The
 * finderCoordinates state, handed to bindRecalculateDelegate, holds pixel distances from each box
 * edge. Those distances position both the Canvas cutout and every content box.
 */
package io.gallero.sdk.ui_v2.common.components

import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.withSaveLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.core.graphics.Insets
import androidx.core.view.children
import io.gallero.sdk.ui.camera.BiasFinderAlignment
import io.gallero.sdk.ui.camera.FinderAlignment
import io.gallero.sdk.ui.camera.FinderCoreMath
import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui.camera.mock.GalleroMockCameraView

/**
 * Depth-first search below this view for the first GalleroCameraXView or GalleroMockCameraView.
 * The receiver itself is never tested, only its descendants. A child's whole subtree is searched
 * before its later siblings. Returns null when the receiver is not a ViewGroup or no camera view
 * exists.
 */
internal fun View.getCameraView(): View? {
    if (this is ViewGroup) {
        this.children.toList().forEach {
            if (it is GalleroCameraXView) {
                return it
            }
            if (it is GalleroMockCameraView) {
                return it
            }
            if (it is ViewGroup) {
                val result = it.getCameraView()
                if (result != null) return result
            }
        }
    }
    return null
}

/**
 * Recovers a bias in -1..1 by aligning a 50-unit item in 100 units of space, which gives an offset
 * from 0 to 50. Top gives 0/25 - 1 = -1, center gives 25/25 - 1 = 0, and bottom gives 50/25 - 1 =
 * 1.
 */
internal fun Alignment.Vertical.toBiasAlignment() : FinderAlignment.Vertical =
    BiasFinderAlignment.Vertical(
        bias = this.align(50, 100) / 25F - 1
    )

/**
 * Same conversion as the vertical case, but layout direction is applied first. In right-to-left
 * layout, Start gives offset 50 and therefore bias 1.
 */
internal fun Alignment.Horizontal.toBiasAlignment(layoutDirection: LayoutDirection) : FinderAlignment.Horizontal =
    BiasFinderAlignment.Horizontal(
        bias = this.align(50, 100, layoutDirection = layoutDirection) / 25F - 1
    )

@Composable
fun GalleroFinderOverlay(
    modifier: Modifier = Modifier.fillMaxSize(),
    configuration: IFinderConfiguration
) {
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    // Remembered so one instance survives recompositions. The camera view and all the effects
    // below share this same object.
    val finderMathCore : FinderCoreMath = remember {
        FinderCoreMath()
    }

    val view = LocalView.current
    // The constant key means this runs once each time the composable enters composition. If no
    // camera view is found under the host view, nothing is attached.
    LaunchedEffect("finder_math_init") {
        val cameraView = view.getCameraView()
        if(cameraView != null) {
            when(cameraView) {
                is GalleroCameraXView -> {
                    cameraView.setFinderCoreMath(finderMathCore)
                }
                is GalleroMockCameraView -> {
                    cameraView.setFinderCoreMath(finderMathCore)
                }
            }
        }
    }
    // Searches the view tree again on dispose and clears the reference the camera view holds, so
    // it stops using this composable's math object.
    DisposableEffect("finder_math_deinit") {
        onDispose {
            val cameraView = view.getCameraView()
            if(cameraView != null) {
                when(cameraView) {
                    is GalleroCameraXView -> {
                        cameraView.setFinderCoreMath(null)
                    }
                    is GalleroMockCameraView -> {
                        cameraView.setFinderCoreMath(null)
                    }
                }
            }
        }
    }


    BoxWithConstraints(modifier = modifier) {
        // Right and bottom start at the full width and height, so the finder initially has no
        // area. For a 1080x1920 box, the width is 1080 - 1080 - 0 = 0 until new coordinates are
        // written into this state. It has no key, so it is kept across constraint changes.
        val finderCoordinates = remember {
            mutableStateOf(
                Insets.of(
                    0,
                    0,
                    constraints.maxWidth,
                    constraints.maxHeight
                )
            )
        }

        // Keyed on the remembered instance, so this binding is made once per composition.
        LaunchedEffect(finderMathCore) {
            bindRecalculateDelegate(finderMathCore = finderMathCore, finderCoordinates = finderCoordinates)
        }

        // Restarts whenever the box constraints change, so the math object receives the new
        // measured size.
        LaunchedEffect(constraints) {
            updateMeasuredSize(
                finderMathCore = finderMathCore,
                boxWithConstraints = this@BoxWithConstraints
            )
        }

        // Read again on every recomposition. The effect below restarts only when either alignment
        // value changes.
        var horizontalAlignment = configuration.horizontalAlignment
        var verticalAlignment = configuration.verticalAlignment

        LaunchedEffect(horizontalAlignment, verticalAlignment) {
            applyFinderAlignment(
                finderMathCore = finderMathCore,
                configuration = configuration,
                direction = layoutDirection
            )
        }

        // Restarts when any of these four configuration values changes.
        LaunchedEffect(
            configuration.preferredMaxWidth,
            configuration.preferredMaxHeight,
            configuration.aspectRatio,
            configuration.previewInsets
        ) {
            applyFinderConfiguration(
                finderMathCore = finderMathCore,
                density = density,
                configuration = configuration,
                direction = layoutDirection
            )
        }

        val safeAreaInsets = configuration.safeAreaInsets
        LaunchedEffect(safeAreaInsets) {
            applySafeAreaInsets(
                finderMathCore = finderMathCore,
                density = density,
                configuration = configuration,
                direction = layoutDirection
            )
        }


        val maxHeightDp: Dp = density.run { constraints.maxHeight.toDp() }
        val maxWidthDp: Dp = density.run { constraints.maxWidth.toDp() }

        // The insets are distances in pixels from each edge of the box, not corner coordinates.
        // They are converted to Dp to size and offset the content boxes.
        val paddingTopDp = density.run { finderCoordinates.value.top.toDp() }
        val paddingBottomDp: Dp = density.run { finderCoordinates.value.bottom.toDp() }
        val paddingLeftDp = density.run { finderCoordinates.value.left.toDp() }
        val paddingRightDp: Dp = density.run { finderCoordinates.value.right.toDp() }

        // The finder takes the space left after both opposite insets. For example, a 400dp width
        // with 24dp left and 24dp right gives 352dp.
        val finderWidthDp = density.run {  maxWidthDp - paddingRightDp - paddingLeftDp }
        val finderHeightDp = density.run {maxHeightDp - paddingBottomDp - paddingTopDp }

        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            Canvas(
                modifier = Modifier.fillMaxSize()
            ) {
                val boxWidth = this.size.width;
                val boxHeight = this.size.height;

                val checkedCanvas = drawContext.canvas

                val boxSize = Rect(0F, 0F, boxWidth, boxHeight)
                val paint = Paint()
                // Drawing into a separate layer makes the Clear blend erase only the overlay
                // pixels drawn here. That leaves a transparent hole through which the content
                // beneath shows.
                checkedCanvas.withSaveLayer(
                    bounds = boxSize,
                    paint = paint
                ) {
                    // Fills the whole layer with the overlay color before the finder area is
                    // cleared.
                    drawRect(
                        color = configuration.overlayColor,
                        topLeft = Offset(x = 0F, y = 0F),
                        size = Size(width = this.size.width, height = this.size.height)
                    )
                    // Cut the finder area out of the overlay
                    drawRoundRect(
                        color = Color.White,
                        topLeft = Offset(x = paddingLeftDp.toPx(), y = paddingTopDp.toPx()),
                        size = Size(width = finderWidthDp.toPx(), height = finderHeightDp.toPx()),
                        cornerRadius = CornerRadius(
                            x = density.run { configuration.cornerRadius.toPx() }
                        ),
                        blendMode = BlendMode.Clear
                    )
                    // The outline is drawn only when it would be visible, meaning a positive width
                    // and a non-transparent color. It uses the same rectangle and corner radius as
                    // the cutout.
                    if(configuration.strokeWidth > 0.dp && configuration.strokeColor.alpha > 0F) {
                        drawRoundRect(
                            color = configuration.strokeColor,
                            topLeft = Offset(x = paddingLeftDp.toPx(), y = paddingTopDp.toPx()),
                            size = Size(width = finderWidthDp.toPx(), height = finderHeightDp.toPx()),
                            cornerRadius = CornerRadius(
                                x = density.run { configuration.cornerRadius.toPx() }
                            ),
                            style = Stroke(width = configuration.strokeWidth.toPx())
                        )
                    }
                }
            }
            // Composed in the same Box after the Canvas, so it appears above the overlay but below
            // the slot boxes. It receives the finder rectangle in absolute Dp. For example, right
            // = 400dp - 24dp = 376dp.
            configuration.bottomLayer?.invoke(
                DpRect(
                    left = paddingLeftDp,
                    top = paddingTopDp,
                    right = maxWidthDp - paddingRightDp,
                    bottom = maxHeightDp - paddingBottomDp
                )
            )
        }

        // Fills the band between the top safe-area inset and the finder's top edge. A finder top
        // of 200dp with a 24dp safe inset gives a 176dp-high box placed at y = 24dp.
        Box(modifier = Modifier
            .offset(x = 0.dp, y = configuration.safeAreaInsets.calculateTopPadding())
            .height((paddingTopDp) - configuration.safeAreaInsets.calculateTopPadding())
            .fillMaxWidth()
            .semantics {
                this.testTag = "BOTTOM_SLOT_VIEW_FINDER"
                // Exposes the test tag as a view resource id, so UI tests outside Compose can find
                // this node.
                this.testTagsAsResourceId = true
            }
        ) {
            configuration.topContent?.invoke()
        }

        // Placed exactly over the cutout, so finderContent is laid out inside the transparent
        // window.
        Box(modifier = Modifier
            .offset(x = paddingLeftDp, y = paddingTopDp)
            .size(width = finderWidthDp, height = finderHeightDp)
            .semantics {
                this.testTag = "VIEW_FINDER"
                this.testTagsAsResourceId = true
            }
        ) {
            configuration.finderContent?.invoke()
        }

        // Starts at the finder's bottom edge and stops above the bottom safe-area inset. Its
        // height is the bottom inset minus the safe bottom padding.
        Box(modifier = Modifier
            .offset(x = 0.dp, y = ((paddingTopDp) + finderHeightDp))
            .fillMaxWidth()
            .height(paddingBottomDp - configuration.safeAreaInsets.calculateBottomPadding())
            .semantics {
                this.testTag = "TOP_SLOT_VIEW_FINDER"
                this.testTagsAsResourceId = true
            }
        ) {
            configuration.bottomContent?.invoke()
        }

        // Composed last, so topLayer sits above the overlay and all slot boxes. It receives the
        // same finder rectangle as bottomLayer.
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            configuration.topLayer?.invoke(
                DpRect(
                    left = paddingLeftDp,
                    top = paddingTopDp,
                    right = maxWidthDp - paddingRightDp,
                    bottom = maxHeightDp - paddingBottomDp
                )
            )
        }
    }
}
