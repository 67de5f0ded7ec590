/*
 * Builds the document-extraction camera screen: a full-size camera preview whose viewfinder leaves
 * room for a top hint, a bottom hint and the action bar, with the top hint drawn over the preview.
 * The class holds MutableState values for the hint heights and the action bar padding, which it
 * shares with its caller. Each composition of invoke first writes the padding and the bottom hint
 * size, then passes them into the finder configuration. The top hint measures itself once placed
 * and writes its height back into topHintSize, which the finder reads as its top content height on
 * the next composition. The private extensions below build the composable lambdas for the finder's
 * progress layer, the bottom hint and the bitmap overlay.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.Image
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.components.toFinder
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration

/**
 * Class that holds the content for the camera preview, calculating and defining the paddings.
 */
internal class DocumentDataExtractorPaddingContent(
    private val actionBarBottomPadding: MutableState<Dp>,
    private val bottomHintSize: MutableState<Dp>,
    private val config: DocumentDataExtractorScreenConfiguration,
    private val topHintSize: MutableState<Dp>,
    private val viewModel: BaseDocumentDataExtractorViewModel,
    private val backgroundColor: Color,
    private val previewMode: Boolean,
    private val state: State<DocumentExtractionState>,
    private val context: Context,
    private val bitmap: State<Bitmap?>,
    private val density: Density,
) {

    /**
     * The padding values are used in three ways: end and bottom padding shrink the camera itself,
     * top padding becomes the finder's top safe-area inset, and top padding also offsets the top
     * hint box. The preview therefore still extends under the top area.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The camera and the hint box are stacked in this box; the hint box comes later, so it
        // draws over the preview.
        BoxWithConstraints {
            // These writes happen during composition, before the camera reads them. The finder's
            // bottom inset is this padding plus Constants.Ui.actionBarHeight; for example, 16.dp
            // with a 56.dp bar gives a 72.dp inset.
            actionBarBottomPadding.value = calculateActionBarBottomPadding()
            // The same value is the finder's bottomContentHeight and, through hintContent, the
            // bottom hint's minimum height. The space reserved under the finder therefore matches
            // the height the hint is given at least.
            bottomHintSize.value = calculateBottomHintMinSize()

            // The provider lambda is remembered per viewModel so it keeps the same identity across
            // recompositions. topContent is left empty because the top hint is drawn in the Box
            // below, while topContentHeight still reserves its measured height.
            GalleroComposeCamera(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        end = paddingValues.calculateEndPadding(LocalLayoutDirection.current),
                        bottom = paddingValues.calculateBottomPadding(),
                    ),
                viewModelProvider = remember(viewModel) { { viewModel } },
                cameraBackgroundColor = backgroundColor,
                finderConfiguration = config.viewFinder.toFinder(
                    topContentHeight = topHintSize.value,
                    bottomContentHeight = bottomHintSize.value,
                    safeAreaInsets = PaddingValues(
                        top = paddingValues.calculateTopPadding(),
                        bottom = actionBarBottomPadding.value + Constants.Ui.actionBarHeight,
                    ),
                    aspectRatio = viewModel.aspectRatio,
                    topLayer = viewModel.viewFinderContent(config),
                    bottomContent = viewModel.hintContent(bottomHintSize, state, config),
                    topContent = {
                        // we are using own top hint position
                    },
                ),
                cameraArOverlay = cameraOverlayContent(context, bitmap),
                onViewCreated = remember(previewMode, viewModel) {
                    { camera: IGalleroCameraView ->
                        if (!previewMode) {
                            // Frame handlers are registered only outside preview mode, so a
                            // preview shows the camera without processing frames. The callback is
                            // remembered by previewMode and viewModel, so it changes when either
                            // of them does.
                            viewModel.registerFrameHandlers(camera)
                        }
                    }
                },
            )

            // hints above camera
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = paddingValues.calculateTopPadding())
                    .safeContentArea(
                        top = config.topBar.mode == TopBarMode.HIDDEN,
                        bottom = false,
                        end = false,
                        start = false,
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // The hint's minimum height is the last height written by onPlaced, and onPlaced
                // writes the new height back. After the hint has grown, it keeps at least that
                // height. It also feeds the finder's topContentHeight on the next composition.
                GalleroCameraHint(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = topHintSize.value)
                        .align(Alignment.TopCenter)
                        .onPlaced(remember(density) {
                            { coordinates ->
                                topHintSize.value = with(density) { coordinates.size.height.toDp() }
                            }
                        }),
                    visible = config.topUserGuidance.visible,
                    background = config.topUserGuidance.background,
                    text = config.topUserGuidance.title,
                    shape = RoundedCornerShape(0.dp),
                )
            }
        }
    }
}

/** The progress around the finder while a document is being read. */
private fun BaseDocumentDataExtractorViewModel.viewFinderContent(config: DocumentDataExtractorScreenConfiguration): @Composable (DpRect) -> Unit = { finder ->
    ProgressAnimationLayout(config.scanningProgress, showScanningPolygon.collectAsState().value, finder, 4.dp, 10.dp)
}

/** The scanning state's guidance under the finder. */
private fun BaseDocumentDataExtractorViewModel.hintContent(
    bottomHintSize: MutableState<Dp>,
    state: State<DocumentExtractionState>,
    config: DocumentDataExtractorScreenConfiguration,
): @Composable () -> Unit = {
    getUserGuidanceString(state.value, config)?.let { title ->
        GalleroCameraHint(
            modifier = Modifier.defaultMinSize(minHeight = bottomHintSize.value),
            visible = config.scanStatusUserGuidance.visibility,
            background = config.scanStatusUserGuidance.background,
            text = config.scanStatusUserGuidance.title.copy(text = title),
        )
    }
}

/** The still frame shown over the camera while a result or an alert is on screen. */
private fun cameraOverlayContent(context: Context, bitmap: State<Bitmap?>): @Composable () -> Unit = {
    bitmap.value?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
}
