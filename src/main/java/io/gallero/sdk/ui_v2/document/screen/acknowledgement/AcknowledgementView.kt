/*
 * Shows a captured document image for the user to confirm, with zooming, an optional bad-quality
 * hint and a bottom bar holding retake and accept buttons. AcknowledgementView gets its view model
 * once from the provider and stacks a top bar, the zoomable image, the hint and the bottom bar in
 * a column. BottomBar picks the row arrangement from how many buttons will show. AcceptButton
 * picks which configured accept button to draw from the document quality assessment. Both button
 * clicks go back to the view model as AcknowledgeUiAction values.
 */
package io.gallero.sdk.ui_v2.document.screen.acknowledgement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.focused
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAssessment
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.components.EqualWidthRow
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.GalleroIconHint
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.components.ZoomableImage
import io.gallero.sdk.ui_v2.document.screen.review.rememberZoomableState
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementBottomBar
import io.gallero.sdk.ui_v2.document.configuration.GalleroLocalTopBar
import io.gallero.sdk.ui_v2.document.configuration.TopBar

@Composable
fun AcknowledgementView(
    modifier: Modifier = Modifier,
    viewModelProvider: () -> AcknowledgementViewModel,
    paddingValues: PaddingValues,
    onBackClicked: () -> Unit = {},
) {
    // Remembering the result means the provider runs only on first composition; recompositions
    // reuse the same view model instead of building a new one.
    val viewModel = remember { viewModelProvider() }
    // Held from first composition, so the bottom bar keeps this reference, while the column
    // background below reads viewModel.config again on every recomposition.
    val config = remember { viewModel.config }


    // Built once per composition; the title lambda reads viewModel.config.topBarTitle only when
    // the top bar invokes it, and the cancel button is hidden even though its icon flag is set.
    val topBarConfig =
        remember {
            GalleroLocalTopBar(
                title = {
                    viewModel.config.topBarTitle
                },
                cancelButton = {
                    ButtonConfiguration().apply {
                        visible = false
                        foreground.iconVisible = true
                    }
                },
                color = viewModel.topBarBackground
            )
        }

    Column(
        modifier = modifier
            .background(viewModel.config.backgroundColor.colorOrPalette()),
    ) {
        TopBar(
            config = topBarConfig,
            titleHorizontalArrangement = Arrangement.Center,
            goBack = onBackClicked
        )


        // Weight 1f gives the image all height left over after the top bar, hint and bottom bar,
        // and clipToBounds stops a zoomed image from drawing over those neighbours.
        BoxWithConstraints(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .clipToBounds()
                .padding(16.dp)
                .fillMaxWidth()
                .weight(
                    weight = 1f
                )
        ) {
            // These are the constraints after the 16dp padding, in dp, so the image is bounded by
            // the padded area.
            val imageWidth = maxWidth
            val imageHeight = maxHeight

            // maxSize needs pixels, so each bound is converted with the current density, e.g.
            // 300dp at density 2 gives 600px; zoom ranges from 1x to 2x, double tap jumps to 2x,
            // and semantics are cleared so the image is not announced.
            ZoomableImage(
                modifier = Modifier
                    .fillMaxSize()
                    .clearAndSetSemantics { /* No TalkBack */ },
                uri = GalleroImageUri(viewModel.documentFileUri),
                minScale = 1f,
                zoomState = rememberZoomableState(maxScale = 2f), doubleTapScale = 2f,
                maxSize = Size(width = with(LocalDensity.current) { imageWidth.toPx() }, height = with(LocalDensity.current) { imageHeight.toPx() })
            )
        }


        // Copied to a local so the null check below smart-casts it for the hint calls.
        val hintConfig = viewModel.hintConfig

        // The hint is drawn only when the flag is set and a hint configuration exists; either
        // missing skips it entirely.
        if (viewModel.showBadQualityHint && hintConfig != null) {
            val hintLabel = hintConfig.title.text.textValue()
            val hintModifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
            // Keyed on the label text, so the semantics modifier is rebuilt only when the text
            // changes, not whenever hintModifier is recreated.
            val hintSemanticsModifier = remember(hintLabel) {
                hintModifier.semantics(mergeDescendants = false) {
                    contentDescription = hintLabel
                    focused = true
                }
            }
            // visible is passed the same flag already checked above, so inside this branch it is
            // always true.
            GalleroIconHint(
                modifier = hintSemanticsModifier,
                icon = hintConfig.icon,
                iconImage = painterResource(R.drawable.ic_image_warning),
                background = hintConfig.background,
                visible = viewModel.showBadQualityHint,
                text = hintConfig.title,
                maxLines = 5
            )
        }

        // The click lambdas are remembered per view model so they keep the same identity across
        // recompositions.
        BottomBar(
            modifier = Modifier
                .fillMaxWidth()
                .background(viewModel.bottomBarBackground.colorOrPalette())
                .wrapContentHeight(),
            config = config.bottomBar,
            documentQuality = viewModel.documentQuality,
            onRetakeClicked = remember(viewModel) { { viewModel.onUiAction(AcknowledgeUiAction.RetakeClick) } },
            onAcceptClick = remember(viewModel) { { viewModel.onUiAction(AcknowledgeUiAction.AcceptClick) } }
        )
    }
}

@Composable
private fun BottomBar(
    modifier: Modifier = Modifier,
    config: AcknowledgementBottomBar,
    documentQuality: DocumentQualityAssessment?,
    onRetakeClicked: () -> Unit = {},
    onAcceptClick: () -> Unit = {},
) {
    Column(modifier = modifier) {
        Column(
            modifier = Modifier
                .safeContentArea(false)
                .fillMaxWidth()
                .wrapContentHeight()
        ) {
            // Must match AcceptButton's branch choice: ACCEPTABLE checks only its own button flag,
            // while every other case, including null quality, needs both the proceedAnyway master
            // flag and the per-case flag.
            val isAcceptButtonActuallyVisible = when (documentQuality) {
                DocumentQualityAssessment.ACCEPTABLE -> config.acceptWhenAcceptableButton.visible
                DocumentQualityAssessment.UNACCEPTABLE -> config.proceedAnywayButton.visible && config.proceedAnywayButton.unacceptableQuality.visible
                DocumentQualityAssessment.UNCERTAIN -> config.proceedAnywayButton.visible && config.proceedAnywayButton.uncertainQuality.visible
                else -> config.proceedAnywayButton.visible && config.proceedAnywayButton.documentNotFound.visible
            }
            // Example: retake visible with UNCERTAIN quality, proceedAnywayButton.visible true but
            // uncertainQuality.visible false gives false, so the row centres the single remaining
            // button.
            val isBothButtonsVisible = config.retakeButton.visible && isAcceptButtonActuallyVisible

            EqualWidthRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 16.dp,
                        top = 8.dp,
                        end = 16.dp,
                        bottom = 24.dp
                    ),
                horizontalArrangement = if (isBothButtonsVisible) Arrangement.SpaceBetween else Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight with fill false lets the two buttons share the row equally without being
                // stretched to fill it; the two defaultMinSize calls set a 72dp minimum width and
                // a 48dp minimum height.
                GalleroBarButton(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 72.dp)
                        .defaultMinSize(minHeight = 48.dp)
                        .weight(1f, fill = false),
                    config = config.retakeButton,
                    iconPainter = painterResource(R.drawable.ic_reset),
                    onClick = onRetakeClicked
                )

                AcceptButton(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 72.dp)
                        .defaultMinSize(minHeight = 48.dp)
                        .weight(1f, fill = false),
                    config = config,
                    documentQuality = documentQuality,
                    onAcceptClick = onAcceptClick
                )
            }

        }
    }

}

@Composable
private fun AcceptButton(
    modifier: Modifier,
    config: AcknowledgementBottomBar,
    documentQuality: DocumentQualityAssessment?,
    onAcceptClick: () -> Unit,
) {
    // Each branch draws the same icon and callback and differs only in which configuration is
    // shown; null or any value not listed falls to the documentNotFound configuration.
    when (documentQuality) {
        DocumentQualityAssessment.ACCEPTABLE -> GalleroBarButton(
            modifier = modifier,
            config = config.acceptWhenAcceptableButton,
            iconPainter = painterResource(R.drawable.ic_done_24),
            onClick = onAcceptClick
        )

        // The copy overrides visible with the combined flag, so hiding proceedAnywayButton hides
        // this button even when unacceptableQuality.visible is true.
        DocumentQualityAssessment.UNACCEPTABLE -> GalleroBarButton(
            modifier = modifier,
            config = config.proceedAnywayButton.unacceptableQuality.copy(
                visible = config.proceedAnywayButton.visible && config.proceedAnywayButton.unacceptableQuality.visible
            ),
            iconPainter = painterResource(R.drawable.ic_done_24),
            onClick = onAcceptClick
        )

        // Same rule as the unacceptable case, using uncertainQuality combined with the
        // proceedAnyway master flag.
        DocumentQualityAssessment.UNCERTAIN -> GalleroBarButton(
            modifier = modifier,
            config = config.proceedAnywayButton.uncertainQuality.copy(
                visible = config.proceedAnywayButton.visible && config.proceedAnywayButton.uncertainQuality.visible
            ),
            iconPainter = painterResource(R.drawable.ic_done_24),
            onClick = onAcceptClick
        )

        else -> GalleroBarButton(
            modifier = modifier,
            config = config.proceedAnywayButton.documentNotFound.copy(
                visible = config.proceedAnywayButton.visible && config.proceedAnywayButton.documentNotFound.visible
            ),
            iconPainter = painterResource(R.drawable.ic_done_24),
            onClick = onAcceptClick
        )
    }
}
