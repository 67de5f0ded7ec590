package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.withSaveLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui_v2.common.BaseViewFinderConfiguration
import io.gallero.sdk.ui_v2.common.FinderCorneredStyle
import io.gallero.sdk.ui_v2.common.FinderStrokedStyle
import io.gallero.sdk.ui_v2.common.FinderStyle
import io.gallero.sdk.ui_v2.common.PermanentViewFinderConfiguration
import io.gallero.sdk.ui_v2.common.ViewFinderConfiguration
import kotlin.math.min

/**
 * Utility extension to create a [FinderConfiguration] from a [BaseViewFinderConfiguration]
 * this can be handy while implementing RTU UI.
 *
 * @param topContentHeight optional height of the top content, added to the top inset.
 * @param bottomContentHeight optional height of the bottom content, added to the bottom inset.
 * @param aspectRatio optional override of the default aspect ratio on the [BaseViewFinderConfiguration]
 * @param insets optional override of the insets derived from the minimum insets on the [BaseViewFinderConfiguration]
 * @param safeAreaInsets optional safe area insets, zero by default
 * @param topLayer optional top layer composable content
 * @param bottomLayer optional bottom layer composable content
 * @param topContent optional top content
 * @param bottomContent optional bottom content
 * @param finderContent optional finder content
 * @return the finder configuration, or null if the finder is not visible
 */
@Composable
fun BaseViewFinderConfiguration.toFinder(
  topContentHeight: Dp? = null,
  bottomContentHeight: Dp? = null,
  aspectRatio: AspectRatio? = null,
  insets: PaddingValues = PaddingValues(
    start = this.minimumInsets.left.dp,
    top = this.minimumInsets.top.dp + (topContentHeight ?: 0.dp),
    end = this.minimumInsets.right.dp,
    bottom = this.minimumInsets.bottom.dp + (bottomContentHeight ?: 0.dp)
  ),
  safeAreaInsets: PaddingValues = PaddingValues(0.dp),
  topLayer: @Composable (DpRect) -> Unit = {},
  bottomLayer: @Composable (DpRect) -> Unit = {},
  topContent: @Composable () -> Unit = {},
  bottomContent: @Composable () -> Unit = {},
  finderContent: @Composable () -> Unit = {},
): FinderConfiguration? {
  // A permanent finder is always shown; a hidden configurable one yields no configuration.
  val visible: Boolean = when (this) {
    is ViewFinderConfiguration -> visible
    is PermanentViewFinderConfiguration -> true
  }
  if (!visible) {
    return null
  }
  val density = LocalDensity.current
  // remember has no keys, so a later change of style is not picked up by an existing composition.
  val cornerRadius = remember {
    when (val style = style) {
      is FinderCorneredStyle -> style.cornerRadius
      is FinderStrokedStyle -> style.cornerRadius
    }
  }
  val strokeWidth = remember {
    when (val style = style) {
      is FinderCorneredStyle -> style.strokeWidth
      is FinderStrokedStyle -> style.strokeWidth
    }
  }
  // Pixel values are recomputed on each composition, so they follow density changes.
  val strokeWidthCompose = with(density) { strokeWidth.dp.toPx() }
  val strokeColorCompose = remember {
    when (val style = style) {
      is FinderCorneredStyle -> style.strokeColor
      is FinderStrokedStyle -> style.strokeColor
    }
  }.colorOrPalette()

  // The rounded rect is inset by half the stroke, so the radius is reduced by the same amount to
  // make the outer edge of the stroke follow cornerRadius. For example, 10dp at density 2 with a
  // 4px stroke gives 20 - 2 = 18px.
  val cornerRadiusCompose = with(density) { cornerRadius.dp.toPx() }
    .minus(strokeWidthCompose / 2)
  val style = style
  // A preferredHeight of zero or less is passed on as no preferred height.
  val configuration = FinderConfiguration(
    overlayColor = this.overlayColor.colorOrPalette(),
    Color.Transparent,
    cornerRadius = cornerRadius.dp,
    preferredMaxHeight = if (preferredHeight > .0) preferredHeight.dp else null,
    aspectRatio = aspectRatio ?: this.aspectRatio,
    previewInsets = insets,
    safeAreaInsets = safeAreaInsets,
    topContent = topContent,
    bottomContent = bottomContent,
    finderContent = {
      StrokeContent(
        cornerRadiusCompose = cornerRadiusCompose,
        strokeWidthCompose = strokeWidthCompose,
        style = style,
        strokeColorCompose = strokeColorCompose
      )
      Box(
        Modifier
          .fillMaxSize()
          .padding(strokeWidth.dp)
      ) {
        // The content is padded by the stroke width so it sits inside the frame line.
        finderContent()
      }
    },
    topLayer = topLayer,
    bottomLayer = bottomLayer
  )
  return configuration
}


@Composable
private fun StrokeContent(
  cornerRadiusCompose: Float,
  strokeWidthCompose: Float,
  style: FinderStyle,
  strokeColorCompose: Color
) {
  Canvas(
    modifier = Modifier.fillMaxSize(),
  ) {
    val canvasWidth = size.width
    val canvasHeight = size.height
    // Length of each kept corner arm, measured from the canvas corner: one and a half radii plus
    // half the stroke, capped at half the shorter side so the gaps never overlap. For example,
    // radius 16px and stroke 4px give 26px, which becomes 20px on a 40px wide canvas.
    val clipCornerSize =
      min(
        cornerRadiusCompose + cornerRadiusCompose / 2f + strokeWidthCompose / 2f,
        min(canvasWidth, canvasHeight) / 2f
      )

    when (style) {
      is FinderCorneredStyle -> {
        // Segments between the corners, cleared from the stroke so only the corners remain
        val clipPath = Path().apply {
          moveTo(clipCornerSize, 0f) // top left
          lineTo(canvasWidth - clipCornerSize, 0f) // top right
          // moveTo starts a new subpath, so the corner regions are left out of the cleared path;
          // only the last of two consecutive moveTo calls matters.
          moveTo(canvasWidth, 0f) // top right corner
          moveTo(canvasWidth, clipCornerSize) // right top
          lineTo(canvasWidth, canvasHeight - clipCornerSize) // right bottom
          moveTo(canvasWidth, canvasHeight) // right bottom corner
          moveTo(canvasWidth - clipCornerSize, canvasHeight) // bottom right
          lineTo(clipCornerSize, canvasHeight) // bottom left
          moveTo(0f, canvasHeight) // bottom left corner
          moveTo(0f, canvasHeight - clipCornerSize) // left bottom
          lineTo(0f, clipCornerSize) // left top
        }
        // The separate layer confines BlendMode.Clear to the stroke drawn here; without it,
        // clearing would also punch through whatever is drawn beneath the finder.
        drawIntoCanvas { canvas ->
          canvas.withSaveLayer(
            bounds = Rect(
              left = 0f,
              top = 0f,
              right = canvasWidth,
              bottom = canvasHeight
            ),
            paint = Paint()
          ) {
            drawRoundRect(
              color = strokeColorCompose,
              topLeft = Offset(strokeWidthCompose / 2f, strokeWidthCompose / 2f),
              size = Size(canvasWidth - strokeWidthCompose, canvasHeight - strokeWidthCompose),
              cornerRadius = CornerRadius(cornerRadiusCompose),
              style = Stroke(width = strokeWidthCompose)
            )
            // The path runs along the canvas edges, so a 4x stroke centred there still covers the
            // whole frame stroke inward. Butt caps stop the band at the segment ends so the
            // corners survive.
            drawPath(
              path = clipPath,
              color = Color.Black,
              style = Stroke(
                width = strokeWidthCompose * 4,
                cap = StrokeCap.Butt,
              ),
              blendMode = BlendMode.Clear
            )
          }
        }
      }
      is FinderStrokedStyle -> {
        // The stroked style keeps the full outline with nothing cleared.
        drawRoundRect(
          color = strokeColorCompose,
          topLeft = Offset(strokeWidthCompose / 2f, strokeWidthCompose / 2f),
          size = Size(canvasWidth - strokeWidthCompose, canvasHeight - strokeWidthCompose),
          cornerRadius = CornerRadius(cornerRadiusCompose),
          style = Stroke(width = strokeWidthCompose)
        )
      }
    }
  }
}
