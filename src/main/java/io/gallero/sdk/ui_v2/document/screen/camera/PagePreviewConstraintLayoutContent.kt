/*
 * Builds the composable content of a constraint layout that shows a page thumbnail and,
 * optionally, a page counter badge. Calling the instance composes the content. It first updates
 * the shared tracker and composition-source state, then rebuilds the constraint refs in the given
 * scope. It then lays out a clickable image box and the optional badge. After composition
 * succeeds, it schedules a side effect that gets the scope, the start and end states and the
 * channel.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import io.gallero.sdk.ui_v2.document.configuration.PagePreviewMode
import io.gallero.sdk.ui_v2.document.configuration.PreviewButton
import kotlinx.coroutines.channels.Channel

/**
 * Content of the page preview constraint layout: the page thumbnail with an optional page counter badge.
 */
class PagePreviewConstraintLayoutContent(
    val contentTracker: MutableState<Unit>,
    val compositionSource: Ref<CompositionSource>,
    val scope: ConstraintLayoutScope,
    val channel: Channel<*>,
    val start: MutableState<*>,
    val end: MutableState<*>,
    val config: PreviewButton,
    val pagesCount: Int,
    val accessibilityString: String,
    val enabled: Boolean,
    val onClicked: () -> Unit,
    val localAnimationMetadata: Map<*, *>,
    val showPageCounter: Boolean,
    val previewUri: Uri?,
) {

    /**
     * Declared as an operator so the instance can be called like a composable lambda, for example
     * content().
     */
    @Composable
    operator fun invoke() {
        // Writes the shared tracker on every composition, so any observer of that state can react
        // to a new content pass.
        contentTracker.value = Unit

        // Only moves Unknown to Content, so a source value that some other code has already set is
        // left alone.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        // Resets the scope before createRefs so each composition creates its refs from a cleared
        // scope.
        scope.reset()
        with(scope) {
            val (image, badge) = createRefs()
            // Order matters here: clip comes before background and border, so the placeholder
            // colour is cut to the same 2dp rounded shape. config must be a PagePreviewMode or the
            // cast throws. With pagesCount 0 the semantics are cleared, so the accessibility label
            // is only exposed when there are pages. The remember keys rebuild the label, click
            // action and position callback only when their inputs change.
            val modifier = Modifier
                .size(40.dp, 56.dp)
                .constrainAs(image) { constrainImage() }
                .clip(RoundedCornerShape(2.dp))
                .background((config as PagePreviewMode).imagePlaceholderColor.colorOrPalette())
                .border(1.dp, paletteColor(borderColor), RoundedCornerShape(2.dp))
                .then(
                    if (pagesCount > 0) Modifier.semantics(properties = remember(accessibilityString) { accessibilityLabel(accessibilityString) })
                    else Modifier.clearAndSetSemantics(remember { emptySemantics }))
                .clickable(
                    enabled = enabled,
                    role = Role.Button,
                    onClick = remember(onClicked) { clickAction(onClicked) }
                )
                .onGloballyPositioned(remember(localAnimationMetadata) { onPositioned(localAnimationMetadata) })

            Box(
                modifier = modifier
            ) {
                // With a null previewUri the box shows only the placeholder background and border.
                // The decode size 240x336 is 6 times the 40x56 box, which keeps the same aspect
                // ratio. Crop then fills the box.
                previewUri?.let { uri ->
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(GalleroImageUri(uri))
                            .crossfade(true)
                            .fetcherFactory(
                                factory = galleroImageFetcherFactory(),
                                type = GalleroImageUri::class.java
                            )
                            .size(240, 336)
                            .build(),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            // The badge depends only on showPageCounter, so it can appear even when pagesCount is
            // 0.
            if (showPageCounter) {
                // The badge constraints are remembered against the image ref, so they are
                // recomputed only when that ref changes.
                val (constraintRefs, constraintSetScope) = badge to
                        remember(image) { badgeConstraint(image) }

                Badge(
                    modifier = Modifier.constrainAs(
                        constraintRefs,
                        constraintSetScope
                    ),
                    pageCounter = (config as PagePreviewMode).pageCounter,
                    pagesCount = pagesCount,
                )
            }
        }

        // Hands the constraints of this composition over to the layout once it has been applied.
        SideEffect(remember(scope, channel) {
            // This callback is built again only when scope or channel change. Until then it keeps
            // the start and end states captured when it was created.
            sideEffect(
                scope = scope,
                start = start,
                end = end,
                channel = channel,
            )
        })
    }
}
