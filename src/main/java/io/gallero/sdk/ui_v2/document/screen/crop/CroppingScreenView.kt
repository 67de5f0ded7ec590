/*
 * Builds the document cropping screen in Jetpack Compose. The public composable reads state flows
 * and configuration from a CroppingViewModel and hands plain values and callbacks to an internal
 * overload, which stacks the polygon image view above a three-button bottom bar. In the top bar,
 * the confirm action is either a check icon or a configured button, and the check icon cross-fades
 * with a progress spinner driven by the view model's progress flow. While progress is true, the
 * back, confirm, detect, rotate and reset buttons are all disabled, so a new action cannot start
 * during a running one. The internal overload takes no view model, which lets the preview render
 * it from a default configuration and no-op callbacks.
 */
package io.gallero.sdk.ui_v2.document.screen.crop

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui_v2.document.DocConstants
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.configuration.CroppingScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

// Public CroppingScreenView is the composable representation of CropImage UI
@Composable
public fun CroppingScreenView(
    modifier: Modifier = Modifier,

    // View model provides the configuration and state of the screen
    // and handles the user actions.
    viewModel: CroppingViewModel,

    paddingValues: PaddingValues = PaddingValues(),
    
    // Callback with no arguments triggers when user pressed top bar back button
    onBackClicked: () -> Unit = {},
) {
    // top bar local definition
    val galleroLocalTopBar = remember(viewModel) {
        // Keyed on viewModel, so it is rebuilt only when the view model changes. Title, back button and
        // confirm button are lambdas that read viewModel.config when the top bar draws them.
        GalleroLocalTopBar(
            title = { viewModel.config.topBarTitle },
            cancelButton = { viewModel.config.topBarBackButton },
            cancelButtonIcon = { painterResource(id = io.gallero.sdk.ui_v2.common.R.drawable.close_24px) },
            color = viewModel.topBarBackground,
            actions = {

                val progress by viewModel.progress.collectAsState()
                val progressAlpha by animateFloatAsState(
                    targetValue = if (progress) 1f else 0f,
                    animationSpec = tween(DocConstants.croppingProgressAlphaAnimationDurationMs),
                    label = "progressAlpha"
                )

                if (viewModel.config.topBarConfirmButton.visible) {
                    // The spinner and the confirm control share one centred slot. progressAlpha
                    // fades the spinner in while the icon button fades out through 1 -
                    // progressAlpha, so halfway through the tween both are drawn at alpha 0.5.
                    Box(modifier = Modifier.wrapContentSize(), contentAlignment = Alignment.Center) {
                        // The spinner is always composed and is only hidden by alpha 0 when
                        // progress is false, so it keeps its 24dp size inside the wrap-content
                        // box.
                        CircularProgressIndicator(
                            modifier = Modifier
                                .size(24.dp)
                                .graphicsLayer(alpha = progressAlpha),
                            color = paletteColor { sbColorOnPrimary },
                            strokeWidth = 2.dp
                        )

                        // The description is read once and attached through semantics to whichever
                        // confirm control is shown. The Icon below gets a null contentDescription,
                        // so the label comes only from the button node.
                        val accessibilityDescription = viewModel.config.topBarConfirmButton.accessibilityDescription.textValue()
                        val iconVisible = viewModel.config.topBarConfirmButton.foreground.iconVisible

                        // The foreground's iconVisible flag chooses between a plain check icon
                        // button and a GalleroButton that renders the whole confirm-button
                        // configuration.
                        if (iconVisible) {
                            // Sets the ambient content alpha to 1 for the icon button subtree, so
                            // visible fading comes from the graphicsLayer alpha set on the button.
                            CompositionLocalProvider(LocalContentAlpha provides 1f) {
                                // When progress turns true, the button is disabled at once, while
                                // its alpha only tweens towards 0 over the configured duration. A
                                // tap therefore cannot start applyCrop twice even while the icon
                                // is still partly visible.
                                IconButton(
                                    modifier = Modifier
                                        .semantics {
                                            contentDescription = accessibilityDescription
                                            role = Role.Button
                                        }
                                        .graphicsLayer(alpha = 1 - progressAlpha),
                                    enabled = !progress,
                                    onClick = viewModel::applyCrop,
                                ) {
                                    // The tint comes from the confirm button's foreground colour,
                                    // resolved through colorOrPalette, rather than from the
                                    // ambient content colour.
                                    Icon(
                                        imageVector = Icons.Filled.Check,
                                        contentDescription = null,
                                        tint = viewModel.config.topBarConfirmButton.foreground.color.colorOrPalette()
                                    )
                                }
                            }
                        } else {
                            // Unlike the icon branch, this button is not faded by progressAlpha.
                            // During progress it is only disabled, and it is drawn after the
                            // spinner in the same box.
                            GalleroButton(
                                modifier = Modifier
                                    .semantics {
                                        contentDescription = accessibilityDescription
                                        role = Role.Button
                                    },
                                config = viewModel.config.topBarConfirmButton,
                                textStyle = LocalGalleroTheme.current.typography.h3,
                                enabled = !progress,
                                onClick = viewModel::applyCrop
                            )
                        }
                    }
                }
            }
        )
    }

    // Progress is collected here again, apart from the collection inside the top-bar actions
    // lambda. This value drives the back button and the enabled state of the bottom-bar buttons.
    val progress by viewModel.progress.collectAsState()
    // The detect and reset flags are combined with progress further down, so each button is
    // enabled only when its own flag is true and no operation is running.
    val detectEnabled by viewModel.detectEnabled.collectAsState()
    val resetEnabled by viewModel.resetEnabled.collectAsState()
    // Kept as a State object instead of a delegated value, so the image is read only inside
    // CropPolygonImageView. A new image then recomposes that reader rather than this whole screen.
    val imageState = viewModel.imageState.collectAsState()

    // Method references remembered per viewModel keep the same lambda instances across
    // recompositions, so the bottom bar is not handed new callback objects on every pass.
    val onDetectClicked = remember(viewModel) { viewModel::detectPolygon }
    val onRotateClicked = remember(viewModel) { viewModel::rotate }
    val onResetClicked = remember(viewModel) { viewModel::resetPolygon }


    // The background colour from the configuration fills the whole screen, including behind the
    // top bar. The child layout applies the same colour to its own area.
    Column(
        modifier = modifier
            .background(viewModel.config.backgroundColor.colorOrPalette()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Receives the top-bar configuration remembered above. The back button is disabled while
        // progress is true, so leaving the screen cannot interrupt a running operation.
        TopBar(
            config = galleroLocalTopBar,
            backButtonEnabled = !progress,
            goBack = onBackClicked
        )

        // Solely cropping image view layout UI
        CroppingScreenView(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(paddingValues),
            config = viewModel.config,
            bottomBarBackground = viewModel.bottomBarBackground,
            imageState = imageState,
            croppingState = viewModel.croppingState,
            detectEnabled = detectEnabled,
            resetEnabled = resetEnabled,
            progress = progress,
            onDetectClicked = onDetectClicked,
            onRotateClicked = onRotateClicked,
            onResetClicked = onResetClicked
        )
    }
}

// internal CroppingScreenView is the child representation of CropImage UI.
// It does contain:
// 1. Cropping image view (polygon edit view, etc) with configuration
// 2. Bottom bar: detect button, rotate, reset
@Composable
internal fun CroppingScreenView(
    modifier: Modifier = Modifier,
    config: CroppingScreenConfiguration,
    bottomBarBackground: GalleroColor,
    imageState: State<ImageRef?>,
    croppingState: CroppingState,
    detectEnabled: Boolean,
    resetEnabled: Boolean,
    progress: Boolean,
    onDetectClicked: () -> Unit,
    onRotateClicked: () -> Unit,
    onResetClicked: () -> Unit,
) {
    // The caller's weight(1f) gives this column the height left under the top bar. fillMaxSize
    // then takes all of that space, and paddingValues are applied outside it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(config.backgroundColor.colorOrPalette()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // weight(1f) lets the image view take all height that the bottom bar does not measure for
        // itself. The three configured colours are resolved here: the edge colour, the
        // magnetic-line colour used for snapping and the handle colour for the anchors.
        CropPolygonImageView(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            croppingState = croppingState,
            imageState = imageState,
            edgeColor = config.croppingPolygonColor.colorOrPalette(),
            snapEdgeColor = config.croppingPolygonMagneticLineColor.colorOrPalette(),
            anchorColor = config.croppingHandlerColor.colorOrPalette()
        )

        // The bottom bar is placed last in the column, so it sits under the image view, and its
        // height comes from its content.
        CropBottomBar(
            config = config,
            bottomBarBackground = bottomBarBackground,
            detectEnabled = detectEnabled,
            resetEnabled = resetEnabled,
            progress = progress,
            onDetectClicked = onDetectClicked,
            onRotateClicked = onRotateClicked,
            onResetClicked = onResetClicked
        )
    }
}

/**
 * Lays out the detect, rotate and reset buttons in one row. Rotate depends only on progress, while
 * detect and reset also need their own flag: detectEnabled true with progress true still gives a
 * disabled detect button.
 */
@Composable
private fun CropBottomBar(
    config: CroppingScreenConfiguration,
    bottomBarBackground: GalleroColor,
    detectEnabled: Boolean,
    resetEnabled: Boolean,
    progress: Boolean,
    onDetectClicked: () -> Unit,
    onRotateClicked: () -> Unit,
    onResetClicked: () -> Unit,
) {
    // The box wraps its content, while the row inside fills the width, so the bar background spans
    // the full width and the height of the buttons plus padding.
    Box(
        modifier = Modifier
            .wrapContentSize()
            .background(bottomBarBackground.colorOrPalette()),
        contentAlignment = Alignment.TopStart
    ) {

        // A shared base modifier, so the row fills the width while keeping the height its buttons
        // need.
        val modifier = Modifier.fillMaxWidth().wrapContentHeight()

        // padding behind bottom bar
        Row(
            modifier = modifier
                .padding(8.dp)
                .safeContentArea(false),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {

            val detectPolygonIcon = painterResource(id = R.drawable.ic_cropping_detect_polygon)

            // Each of the three buttons has weight(1f), so each takes one third of the row width.
            // defaultMinSize keeps a minimum height from Constants.Ui.buttonMinHeight.
            GalleroBarButton(
                modifier = Modifier
                    .defaultMinSize(
                        minHeight = Constants.Ui.buttonMinHeight
                    )
                    .weight(1f),
                config = config.bottomBar.detectButton,
                iconPainter = detectPolygonIcon,
                enabled = detectEnabled && !progress,
                onClick = onDetectClicked
            )

            val rotatePainter = painterResource(id = R.drawable.ic_cropping_rotate)

            // Rotate is gated only by progress, so the user can rotate whenever no operation is
            // running.
            GalleroBarButton(
                modifier = Modifier
                    .defaultMinSize(
                        minHeight = Constants.Ui.buttonMinHeight
                    )
                    .weight(1f),
                config = config.bottomBar.rotateButton,
                iconPainter = rotatePainter,
                enabled = !progress,
                onClick = onRotateClicked
            )

            val resetPainter = painterResource(id = R.drawable.ic_cropping_reset)

            // Reset follows the view model's resetEnabled flow combined with progress.
            GalleroBarButton(
                modifier = Modifier
                    .defaultMinSize(
                        minHeight = Constants.Ui.buttonMinHeight
                    )
                    .weight(1f),
                config = config.bottomBar.resetButton,
                iconPainter = resetPainter,
                enabled = resetEnabled && !progress,
                onClick = onResetClicked
            )
        }
    }
}


/**
 * Renders the internal overload with a default configuration, a null image state, a fresh
 * CroppingState and empty callbacks, so no view model or flows are needed.
 */
@Preview
@Composable
private fun CroppingScreenViewPreview() {

    GalleroDocumentPreview {
        CroppingScreenView(
            modifier = Modifier.fillMaxSize(),
            config = CroppingScreenConfiguration(),
            bottomBarBackground = GalleroColor("?sbColorPrimary", false),
            imageState = remember { mutableStateOf(null) },
            croppingState = remember { CroppingState() },
            detectEnabled = true,
            resetEnabled = true,
            progress = false,
            onDetectClicked = {},
            onRotateClicked = {},
            onResetClicked = {},
        )
    }
}
