package io.gallero.sdk.ui_v2.common.components

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animate
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.gestures.DragScope
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material.DrawerState
import androidx.compose.material.DrawerValue
import androidx.compose.material.FabPosition
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Surface
import androidx.compose.material.SwipeableDefaults
import androidx.compose.material.contentColorFor
import androidx.compose.material.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.OnRemeasuredModifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.InspectorValueInfo
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

internal val FabSpacing = 16.dp
internal val FabAdditionalSpacing = 56.dp
/**
 * With this negative default, layoutHeight - fabScrollTop is larger than layoutHeight, so the max
 * term in the FAB offset never wins. The min then always picks the resting bottom position, and
 * the FAB stays put while the sheet moves.
 */
private val FabScrollHeight = -1.dp

/**
 * Creates a [BottomSheetState].
 *
 * @param initialValue The initial value of the state.
 * @param animationSpec The default animation to be used with this state.
 * @param confirmStateChange Optional callback invoked to confirm or veto a pending state change.
 */
@Deprecated(
    "This constructor is deprecated. confirmStateChange has been renamed to confirmValueChange.",
    ReplaceWith(
        "BottomSheetScaffoldState(initialValue, animationSpec, confirmStateChange)"
    ),
)
fun BottomSheetScaffoldState(
    initialValue: BottomSheetValue,
    animationSpec: AnimationSpec<Float> = SwipeableDefaults.AnimationSpec,
    confirmStateChange: (BottomSheetValue) -> Boolean,
) = BottomSheetState(
    initialValue = initialValue,
    animationSpec = animationSpec,
    confirmValueChange = confirmStateChange,
)


/**
 * Create and [remember] a [BottomSheetState] for the default Bottom Sheet behaviour
 *
 * @param initialValue The initial value of the state.
 * @param animationSpec The default animation that will be used to animate to a new state.
 * @param confirmStateChange Optional callback to confirm or veto a pending state change.
 */
@Composable
internal fun rememberBottomSheetState(
    initialValue: BottomSheetValue,
    animationSpec: AnimationSpec<Float> = SwipeableDefaults.AnimationSpec,
    confirmStateChange: (BottomSheetValue) -> Boolean = { true },
): BottomSheetState {
    // Only animationSpec is a key, so a new confirmStateChange takes effect only when the state is
    // recreated.
    return rememberSaveable(
        animationSpec,
        saver = BottomSheetState.Saver(
            animationSpec = animationSpec,
            confirmValueChange = confirmStateChange,
        )
    ) {
        BottomSheetState(
            initialValue = initialValue,
            animationSpec = animationSpec,
            confirmValueChange = confirmStateChange,
        )
    }
}

/**
 * Create and [remember] a [BottomSheetScaffoldState]
 *
 * @param drawerState The state of the navigation drawer.
 * @param bottomSheetState The state of the persistent bottom sheet.
 * @param snackbarHostState The [SnackbarHostState] used to show snackbars.
 */
@Composable
internal fun rememberBottomSheetScaffoldState(
    drawerState: DrawerState = rememberDrawerState(DrawerValue.Closed),
    bottomSheetState: BottomSheetState = rememberBottomSheetState(
        BottomSheetValue.Collapsed
    ),
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
): BottomSheetScaffoldState {
    // A new scaffold state is built only when one of the three inner states changes.
    return remember(drawerState, bottomSheetState, snackbarHostState) {
        BottomSheetScaffoldState(
            drawerState = drawerState,
            bottomSheetState = bottomSheetState,
            snackbarHostState = snackbarHostState,
        )
    }
}

/**
 * Scaffold with a persistent bottom sheet, an optional top bar, a floating action bar and a
 * snackbar host.
 *
 * In [horizontalMode] the sheet is placed at the end of the screen and the content takes the
 * remaining width.
 *
 * @param backgroundColor The color of the screen behind the sheet.
 * @param contentColor The preferred color for content inside this scaffold. Defaults to either the
 * matching content color for [backgroundColor], or if [backgroundColor] is not a color from the
 * theme, this will keep the same value set above this Scaffold.
 * @param sheetContent The content of the bottom sheet.
 * @param snackbarHost The component used to show snackbars inside the scaffold. The host receives
 * the [SnackbarHostState] of [scaffoldState].
 * @param floatingActionBar The Floating Action Bar for this scaffold.
 * @param floatingActionBarPosition The position of the floating actions in this scaffold.
 * @param sheetGesturesEnabled Whether the bottom sheet can be interacted by gestures.
 * @param sheetShape The shape of bottom sheet container.
 * @param sheetElevation The elevation of the sheet.
 * @param sheetBackgroundColor The background color of bottom sheet container.
 * @param sheetContentColor The preferred content color provided by the bottom sheet to its
 * children. Defaults to the matching content color for [sheetBackgroundColor], or if that is not
 * a color from the theme, this will keep the same value set above this bottom sheet.
 * @param sheetPickHeight The height of the bottom sheet when it is collapsed.
 * @param floatingActionBarSheetPadding Optional floatingActionBarSheetPadding between FloatingActionBarBottom and sheet.
 * @param floatingActionBarScrollTop Optional height of visible FAB bar buttons when the sheet is scrolled up.
 * Applies only for portrait mode.
 * @param floatingActionBarScrollBottom Optional padding for FAB buttons between screen bottom and FAB button.
 * @param overlayContentWithTopBar Lets the content start at the top of the screen, underneath the topBar.
 * This can be useful when topBar is transparent and needs to apply statusBar insets padding manually.
 * @param content the content of the screen. The lambda receives a [PaddingValues] that should be
 * applied to the content root via [Modifier.padding] to properly offset top and bottom bars. If
 * using [Modifier.verticalScroll], apply this modifier to the child of the scroll, as scrolling
 * the padded container can cause jumps when the padding is applied then removed.
 */
@Composable
internal fun GalleroScaffold(
    modifier: Modifier = Modifier,
    scaffoldState: BottomSheetScaffoldState = rememberBottomSheetScaffoldState(),
    topBar: @Composable (() -> Unit)? = null,
    overlayContentWithTopBar: Boolean = false,
    snackbarHost: @Composable (SnackbarHostState) -> Unit =
        { SnackbarHost(it) },
    floatingActionBar: @Composable (() -> Unit)? = null,
    floatingActionBarPosition: FabPosition = FabPosition.End,
    floatingActionBarSheetPadding: Dp = FabSpacing,
    floatingActionBarScrollTop: Dp = FabScrollHeight,
    floatingActionBarScrollBottom: Dp = 0.dp,
    horizontalMode: Boolean = false,
    sheetGesturesEnabled: Boolean = true,
    sheetShape: CornerBasedShape = MaterialTheme.shapes.large,
    sheetElevation: Dp = BottomSheetScaffoldDefaults.SheetElevation,
    sheetBackgroundColor: Color = MaterialTheme.colors.surface,
    sheetContentColor: Color = contentColorFor(sheetBackgroundColor),
    sheetPickHeight: Dp = BottomSheetScaffoldDefaults.SheetPickHeight,
    backgroundColor: Color = MaterialTheme.colors.background,
    contentColor: Color = contentColorFor(backgroundColor),
    sheetContent: @Composable (ColumnScope.() -> Unit)? = null,
    content: @Composable (PaddingValues) -> Unit,
) {
    val pickHeightPx = with(LocalDensity.current) { sheetPickHeight.toPx() }
    val safeAreaPadding = getSaveAreaPadding()
    val statusBarHeight =
        with(LocalDensity.current) { safeAreaPadding.calculateTopPadding().toPx() }

    val child = @Composable {
        val bottomSheetState = scaffoldState.bottomSheetState
        val bottomSheetWithScrim: (@Composable (IntSize) -> Unit)? = if (sheetContent != null) {
            @Composable { layoutSize: IntSize ->
                BottomSheet(
                    state = scaffoldState.bottomSheetState,
                    sheetGesturesEnabled = sheetGesturesEnabled,
                    anchors = { value, sheetSize ->
                        when (value) {
                            // The anchors are computed in the sheet's own space, which excludes
                            // the status bar, and sheetOffset adds statusBarHeight back. Example:
                            // layoutHeight 2000, status bar 100, pick height 200 gives a sheet
                            // space of 1900. The collapsed anchor is 1700, and the sheet is placed
                            // at 1800, which is 200 px above the bottom.
                            BottomSheetValue.Collapsed -> layoutSize.height - pickHeightPx
                            // A sheet taller than the available space anchors at 0 instead of a
                            // negative offset, so its top never goes above the area below the
                            // status bar.
                            BottomSheetValue.Expanded ->
                                (layoutSize.height - sheetSize.height).coerceAtLeast(0).toFloat()
                        }
                    },
                    sheetShape = sheetShape,
                    sheetElevation = sheetElevation,
                    sheetBackgroundColor = sheetBackgroundColor,
                    sheetContentColor = sheetContentColor,
                    modifier = with(LocalDensity.current) {
                        // The sheet is never shorter than the pick height and never taller than
                        // the space it was given.
                        Modifier
                            .width(layoutSize.width.toDp())
                            .requiredHeightIn(min = sheetPickHeight, max = layoutSize.height.toDp())
                    },
                    content = sheetContent,
                )
            }
        } else {
            null
        }
        val snackbarHostWithState: @Composable () -> Unit = {
            snackbarHost(scaffoldState.snackbarHostState)
        }

        GalleroScaffoldLayout(
            topBar = topBar,
            body = content,
            bottomSheet = bottomSheetWithScrim,
            floatingActionButton = floatingActionBar,
            snackbarHost = snackbarHostWithState,
            sheetPickHeight = sheetPickHeight,
            horizontalMode = horizontalMode,
            fabScreenBottomPadding = floatingActionBarScrollBottom,
            fabSheetPadding = floatingActionBarSheetPadding,
            fabScrollTop = floatingActionBarScrollTop,
            floatingActionButtonPosition = floatingActionBarPosition,
            sheetOffset = {
                // sheetOffset adds space for toppadding(statusbar),
                // so we can perform calculations in useful space
                scaffoldState.bottomSheetState.requireOffset() + statusBarHeight
            },
            sheetState = bottomSheetState,
            sheetShape = sheetShape,
            overlayContentWithTopBar = overlayContentWithTopBar
        )
    }

    Surface(
        modifier = modifier.fillMaxSize(),
        color = backgroundColor,
        contentColor = contentColor
    ) {
        child()
    }
}

/**
 * Composable that represents the contents of a BottomSheetScaffold.
 */
@Composable
internal fun BottomSheet(
    state: BottomSheetState,
    sheetGesturesEnabled: Boolean,
    anchors: (BottomSheetValue, IntSize) -> Float,
    sheetShape: Shape,
    sheetElevation: Dp,
    sheetBackgroundColor: Color,
    sheetContentColor: Color,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The handler is rebuilt only when the state or scope changes, and its launches are tied to
    // this composition's scope.
    val anchorChangeHandler = remember(state, scope) {
        BottomSheetScaffoldAnchorChangeHandler(
            state = state,
            animateTo = { target ->
                scope.launch {
                    state.animateTo(target)
                }
            },
            snapTo = { target ->
                scope.launch {
                    state.snapTo(target)
                }
            },
        )
    }
    val modifierWithBottomSheetStyle = modifier
        .swipeableV2(
            state = state.swipeableState,
            orientation = Orientation.Vertical,
            enabled = sheetGesturesEnabled,
        )
        .swipeAnchors(
            state = state.swipeableState,
            possibleValues = setOf(BottomSheetValue.Collapsed, BottomSheetValue.Expanded),
            anchorChangeHandler = anchorChangeHandler,
            calculateAnchor = anchors,
        )
    // Accessibility actions are offered only with at least two anchors. They run the change only
    // if confirmValueChange allows it, and they report the action as handled either way.
    val semanticsModifier: SemanticsPropertyReceiver.() -> Unit = {
        if (state.swipeableState.anchors.size > 1) {
            if (state.isCollapsed) {
                expand {
                    if (state.swipeableState.confirmValueChange(BottomSheetValue.Expanded)) {
                        scope.launch {
                            state.expand()
                        }
                    }
                    true
                }
            } else {
                collapse {
                    if (state.swipeableState.confirmValueChange(BottomSheetValue.Collapsed)) {
                        scope.launch {
                            state.collapse()
                        }
                    }
                    true
                }
            }
        }
    }
    Surface(
        modifierWithBottomSheetStyle.semantics(properties = semanticsModifier),
        shape = sheetShape,
        color = sheetBackgroundColor,
        contentColor = sheetContentColor,
        elevation = sheetElevation,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content
        )
    }
}


/**
 * Keeps the sheet on the same logical value when anchors move. A pending Expanded target falls
 * back to Collapsed if the new anchors lack Expanded. getValue throws if the chosen target has no
 * anchor. An animation already running is redirected to the new target; otherwise the sheet jumps
 * there.
 */
private fun BottomSheetScaffoldAnchorChangeHandler(
    state: BottomSheetState,
    animateTo: (BottomSheetValue) -> Unit,
    snapTo: (BottomSheetValue) -> Unit,
) = AnchorChangeHandler<BottomSheetValue> { previousTarget, previousAnchors, newAnchors ->
    val previousTargetOffset = previousAnchors[previousTarget]
    val newTarget = when (previousTarget) {
        BottomSheetValue.Expanded -> if (newAnchors.containsKey(BottomSheetValue.Expanded))
            BottomSheetValue.Expanded else BottomSheetValue.Collapsed

        BottomSheetValue.Collapsed -> BottomSheetValue.Collapsed
    }
    val newTargetOffset = newAnchors.getValue(newTarget)
    // Nothing is dispatched when the target's pixel offset did not change, even though other
    // anchors did.
    if (newTargetOffset != previousTargetOffset) {
        if (state.isAnimationRunning) {
            animateTo(newTarget)
        } else {
            snapTo(newTarget)
        }
    }
}


@Composable
private fun GalleroScaffoldLayout(
    topBar: (@Composable () -> Unit)?,
    body: @Composable (PaddingValues) -> Unit,
    bottomSheet: (@Composable (IntSize) -> Unit)? = null,
    floatingActionButton: @Composable (() -> Unit)?,
    snackbarHost: @Composable () -> Unit,
    sheetPickHeight: Dp,
    horizontalMode: Boolean = false,
    fabScreenBottomPadding: Dp = 0.dp,
    fabSheetPadding: Dp,
    fabScrollTop: Dp,
    floatingActionButtonPosition: FabPosition,
    sheetOffset: () -> Float,
    sheetState: BottomSheetState,
    sheetShape: CornerBasedShape = MaterialTheme.shapes.large,
    overlayContentWithTopBar: Boolean,
) {
    // statusbar becomes part of topbar. So, we should account for that
    val safeAreaPadding = WindowInsets.safeDrawing.asPaddingValues(LocalDensity.current)
    // This inset is truncated to whole pixels, while the sheetOffset lambda in GalleroScaffold
    // adds a float value.
    val statusBarHeight = with(LocalDensity.current) {
        safeAreaPadding.calculateTopPadding()
            .toPx()
            .toInt()
    }

    SubcomposeLayout { constraints: Constraints ->
        val layoutWidth = constraints.maxWidth
        val layoutHeight = constraints.maxHeight
        // The sheet takes 1/2.5 of the width. Example: 1000 px gives a 400 px sheet, and in
        // horizontal mode the top bar and body get the remaining 600 px.
        val bottomSheetWidthLarge = layoutWidth / 2.5
        val bottomSheetWidth = bottomSheetWidthLarge.toInt()

        // These constraints are reused for the sheet, FAB and snackbar, so in horizontal mode
        // those are capped to the reduced width too.
        val topBarConstraints =
            constraints.copy(
                minWidth = 0,
                maxWidth = if (horizontalMode) layoutWidth - bottomSheetWidth else layoutWidth,
                minHeight = 0
            )
        val topBarPlaceable = topBar?.let { bar ->
            subcompose(BottomSheetScaffoldLayoutSlot.TopBar) { bar() }.get(0).measure(
                topBarConstraints
            )
        }
        // Without a top bar, the height is 0 and the body starts at the top.
        val topBarHeight = topBarPlaceable?.height ?: 0

        // Subtract the safe area top padding so the sheet fits below the status bar
        val sheetHeight = layoutHeight - statusBarHeight

        val bottomSheetPlaceable = bottomSheet?.let { sheet ->
            if (horizontalMode) {
                subcompose(BottomSheetScaffoldLayoutSlot.Sheet) {
                    sheet(IntSize(bottomSheetWidth, sheetHeight))
                }.get(0).measure(topBarConstraints)
            } else {
                subcompose(BottomSheetScaffoldLayoutSlot.Sheet) {
                    sheet(IntSize(layoutWidth, sheetHeight))
                }.get(0).measure(topBarConstraints)
            }
        }

        // Without a sheet, sheetOffset is never read and the FAB formula treats the screen bottom
        // as the sheet edge.
        val sheetOffsetY = if (bottomSheet != null) {
            sheetOffset().roundToInt()
        } else {
            layoutHeight
        }
        val sheetOffsetX = if (horizontalMode) layoutWidth - bottomSheetWidth else 0

        // With overlay, the body gets the full height at y = 0 and receives the top bar height as
        // top padding instead of being shifted down.
        val bodyContentHeight = if (overlayContentWithTopBar) {
            layoutHeight
        } else {
            layoutHeight - topBarHeight
        }

        val bodyContentWidth = if (horizontalMode) layoutWidth - bottomSheetWidth else layoutWidth

        val bodyConstraints =
            topBarConstraints.copy(
                maxWidth = bodyContentWidth,
                maxHeight = bodyContentHeight
            )
        val bodyContentTopOffset = if (overlayContentWithTopBar) 0 else topBarHeight
        // The body is measured after the sheet because its bottom padding depends on whether a
        // sheet placeable exists.
        val bodyPlaceable = subcompose(BottomSheetScaffoldLayoutSlot.Body) {
            val topPadding = if (overlayContentWithTopBar) {
                with(LocalDensity.current) { topBarHeight.toDp() }
            } else {
                0.dp
            }
            // In portrait with a sheet, the body is padded by the pick height so its end is not
            // hidden under the collapsed sheet.
            val bottomPadding =
                if (horizontalMode || bottomSheetPlaceable == null) 0.dp else sheetPickHeight
            body(PaddingValues(top = topPadding, bottom = bottomPadding))
        }.get(0).measure(bodyConstraints)

        val fabPlaceable = floatingActionButton?.let {
            subcompose(BottomSheetScaffoldLayoutSlot.Fab, it)[0].measure(
                topBarConstraints,
            )
        }

        val fabWidth = fabPlaceable?.width ?: 0
        val fabHeight = fabPlaceable?.height ?: 0
        // Any position other than Center is laid out at the end, always inset by FabSpacing rather
        // than fabSheetPadding.
        val fabOffsetX =
            if (floatingActionButtonPosition == FabPosition.Center) {
                (topBarConstraints.maxWidth - fabWidth) / 2
            } else {
                topBarConstraints.maxWidth - fabWidth - FabSpacing.roundToPx()
            }

        // The FAB follows the sheet but is clamped between two limits. Example at density 1 with
        // layoutHeight 2000, fabHeight 100, fabSheetPadding 16, fabScrollTop 400 and no bottom
        // padding: with the sheet at 1800, max(1684, 1600) = 1684 and min(1684, 1884) = 1684, so
        // the FAB rides 16 px above the sheet. With the sheet at 500, max(384, 1600) = 1600, so
        // the FAB stops 400 px above the bottom.
        val fabOffsetY = if (horizontalMode) {
            layoutHeight - fabHeight - fabSheetPadding.toPx().roundToInt()
        } else {
            val screenBottomPadding = fabScreenBottomPadding.toPx().roundToInt()
            // min of visual bottom of fab set by sheetScrollTop, and real bottom of fab
            min(
                // smallest value of sheetOffesetY - fabHeight: top of fab plus padding to sheet.
                // Or visual height, when sheet is scrolled up
                max(
                    sheetOffsetY - fabHeight - fabSheetPadding.toPx().roundToInt(),
                    layoutHeight - fabScrollTop.roundToPx()
                ),
                // real height of fab when sheetOffsetY is max, i.e. fab is at bottom
                layoutHeight - screenBottomPadding - fabHeight - fabSheetPadding.toPx().roundToInt()
            )
        }

        // The snackbar is measured after the FAB because its collapsed position is derived from
        // fabOffsetY.
        val snackbarPlaceable = subcompose(
            BottomSheetScaffoldLayoutSlot.Snackbar,
            snackbarHost
        )[0].measure(topBarConstraints)
        val snackbarOffsetX = (layoutWidth - snackbarPlaceable.width) / 2

        // When collapsed, the snackbar sits directly above the FAB position (or above the sheet
        // when there is no FAB, since fabHeight is 0). When expanded, it drops to the screen
        // bottom. It switches only once currentValue changes, not during a drag.
        val offsetSnackbarYWhenSheetCollapsed = fabOffsetY - snackbarPlaceable.height
        val offsetSnackbarYWhenSheetExpanded = layoutHeight - snackbarPlaceable.height

        val snackbarOffsetY = when (sheetState.currentValue) {
            BottomSheetValue.Collapsed -> offsetSnackbarYWhenSheetCollapsed
            BottomSheetValue.Expanded -> offsetSnackbarYWhenSheetExpanded
        }

        // Later placements draw over earlier ones. The sheet covers the body and FAB, and the
        // snackbar stays on top of everything.
        layout(layoutWidth, layoutHeight) {
            // Placement order is important for elevation
            bodyPlaceable.placeRelative(0, bodyContentTopOffset)
            topBarPlaceable?.placeRelative(0, 0)
            fabPlaceable?.placeRelative(fabOffsetX, fabOffsetY)
            bottomSheetPlaceable?.placeRelative(sheetOffsetX, sheetOffsetY)
            snackbarPlaceable.placeRelative(snackbarOffsetX, snackbarOffsetY)
        }
    }
}

/**
 * Forwards nested drag scrolls and flings along [orientation] to [state], letting the sheet
 * consume upward scrolls before its content does.
 */
internal fun ConsumeSwipeWithinBottomSheetBoundsNestedScrollConnection(
    state: SwipeableV2State<*>,
    orientation: Orientation
): NestedScrollConnection = object : NestedScrollConnection {
    // Only negative deltas from a drag reach the sheet before the child. Dragging the content
    // toward smaller offsets therefore expands the sheet first, and the content scrolls only with
    // what the sheet leaves.
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        val delta = available.toFloat()
        return if (delta < 0 && source == NestedScrollSource.Drag) {
            state.dispatchRawDelta(delta).toOffset()
        } else Offset.Zero
    }

    // After the child has scrolled, any drag remainder in either direction moves the sheet, so
    // pulling content past its start collapses the sheet.
    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource
    ): Offset = if (source == NestedScrollSource.Drag) {
        state.dispatchRawDelta(available.toFloat()).toOffset()
    } else Offset.Zero

    // A fling toward smaller offsets while the sheet is not yet at its minimum is spent entirely
    // on settling the sheet. Returning all of the velocity leaves none for the child.
    override suspend fun onPreFling(available: Velocity): Velocity {
        val toFling = available.toFloat()
        return if (toFling < 0 && state.requireOffset() > state.minOffset) {
            state.settle(toFling)
            available
        } else Velocity.Zero
    }

    // Whatever fling velocity remains settles the sheet, and all of it is reported as consumed.
    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        state.settle(available.toFloat())
        return available
    }

    // Puts the value on the orientation's axis and zero on the other.
    private fun Float.toOffset(): Offset = Offset(
        x = if (orientation == Orientation.Horizontal) this else 0f,
        y = if (orientation == Orientation.Vertical) this else 0f
    )

    // Distinct JVM names keep the two toFloat extensions apart in compiled code.
    @JvmName("velocityToFloat")
    private fun Velocity.toFloat() = if (orientation == Orientation.Horizontal) x else y

    @JvmName("offsetToFloat")
    private fun Offset.toFloat(): Float = if (orientation == Orientation.Horizontal) x else y
}


/**
 * While an animation runs, a new touch starts dragging at once, so the user can catch a moving
 * sheet. On release, the drag velocity decides where it settles.
 */
internal fun <T : Any> Modifier.swipeableV2(
    state: SwipeableV2State<T>,
    orientation: Orientation,
    enabled: Boolean = true,
    reverseDirection: Boolean = false,
    interactionSource: MutableInteractionSource? = null,
) = draggable(
    state = state.draggableState,
    orientation = orientation,
    enabled = enabled,
    interactionSource = interactionSource,
    startDragImmediately = state.isAnimationRunning,
    onDragStopped = { velocity -> launch { state.settle(velocity) } },
    reverseDirection = reverseDirection
)

/**
 * Define anchor points for a [SwipeableV2State]. Anchor points are necessary for the state to know
 * how to settle the animation when the gesture ends, or to restrict the gesture to in-between
 * anchors only when in resistance mode.
 *
 * @param state The state this modifier will update.
 * @param possibleValues All possible values [state] can be.
 * @param anchorChangeHandler A call back to be called when the anchor positions change
 * @param calculateAnchor Calculate new anchor positions given the component size.
 */
internal fun <T : Any> Modifier.swipeAnchors(
    state: SwipeableV2State<T>,
    possibleValues: Set<T>,
    anchorChangeHandler: AnchorChangeHandler<T>? = null,
    calculateAnchor: (state: T, layoutSize: IntSize) -> Float?,
) = this then SwipeAnchorsModifier(
    onDensityChanged = { density ->
        state.setDensity(density)
    },
    onLayoutSizeChanged = { layoutSize ->
        with(state) {
            // calculateAnchor returning null leaves that value without an anchor. previousTarget
            // is read before updateAnchors so the handler sees the target from before the change.
            // The handler runs only when the state reports that its anchors actually changed.
            val previousAnchors = anchors
            val newAnchors = mutableMapOf<T, Float>()
            possibleValues.forEach { value ->
                calculateAnchor(value, layoutSize)?.let { newAnchors[value] = it }
            }
            if (previousAnchors != newAnchors) {
                val previousTarget = targetValue
                val stateAnchorsChanged = updateAnchors(newAnchors)
                if (stateAnchorsChanged && anchorChangeHandler != null) {
                    anchorChangeHandler.onAnchorsChanged(
                        previousTarget,
                        previousAnchors,
                        newAnchors
                    )
                }
            }
        }
    },
    inspectorInfo = debugInspectorInfo {
        name = "swipeAnchors"
        properties["state"] = state
        properties["possibleValues"] = possibleValues
        properties["anchorChangeHandler"] = anchorChangeHandler
        properties["calculateAnchor"] = calculateAnchor
    }
)

@Composable
internal fun <T : Any> rememberSwipeableV2State(
    initialValue: T,
    animationSpec: AnimationSpec<Float> = SwipeableV2Defaults.AnimationSpec,
    confirmValueChange: (newValue: T) -> Boolean = { true },
): SwipeableV2State<T> {
    // The state is recreated whenever any key changes, including a new confirmValueChange
    // instance.
    return rememberSaveable(
        initialValue, animationSpec, confirmValueChange,
        saver = SwipeableV2State.Saver(
            animationSpec = animationSpec,
            confirmValueChange = confirmValueChange,
            positionalThreshold = SwipeableV2Defaults.PositionalThreshold,
            velocityThreshold = SwipeableV2Defaults.VelocityThreshold
        )
    ) {
        SwipeableV2State(
            initialValue = initialValue,
            animationSpec = animationSpec,
            confirmValueChange = confirmValueChange,
            positionalThreshold = SwipeableV2Defaults.PositionalThreshold,
            velocityThreshold = SwipeableV2Defaults.VelocityThreshold
        )
    }
}

/**
 * Create a fixed positional threshold, in Dp
 * @param threshold The threshold distance along the swipe axis
 * @return Returns a function that takes in the distance along the swipe axis and returns the
 * offset of the threshold
 */
fun fixedPositionalThreshold(threshold: Dp): Density.(totalDistance: Float) -> Float =
    { _ ->
        threshold.toPx()
    }

/**
 * Create a fractional positional threshold, as a fraction of the total distance
 * @param fraction The fraction of the total distance
 * @return Returns a function that takes in the distance along the swipe axis and returns the
 * offset of the threshold
 */
fun fractionalPositionalThreshold(
    fraction: Float
): Density.(totalDistance: Float) -> Float =
    { totalDistance -> totalDistance * fraction }

/**
 * Anchors on the wrong side of offset get an infinite distance, so only those at or below it (or
 * at or above it when searchUpwards) compete. Example: anchors {A:0, B:500, C:1000} and offset 600
 * give B downward and C upward. If no anchor lies on the searched side, minBy returns the first
 * entry. An empty map throws IllegalArgumentException.
 */
internal fun <T> Map<T, Float>.closestAnchor(
    offset: Float = 0f,
    searchUpwards: Boolean = false
): T {
    require(isNotEmpty()) { "The anchors were empty when trying to find the closest anchor" }
    return minBy { (_, anchor) ->
        val delta = if (searchUpwards) anchor - offset else offset - anchor
        if (delta < 0) Float.POSITIVE_INFINITY else delta
    }.key
}

/**
 * Returns null for an empty map.
 */
internal fun <T> Map<T, Float>.minOrNull(): Float? {
    return minOfOrNull { (_, value) -> value }
}

/**
 * Returns null for an empty map.
 */
internal fun <T> Map<T, Float>.maxOrNull(): Float? {
    return maxOfOrNull { (_, value) -> value }
}

/**
 * Throws IllegalArgumentException listing the current anchors when the value has none.
 */
private fun <T> Map<T, Float>.requireAnchor(value: T): Float =
    this[value] ?: throw IllegalArgumentException(
        "Required anchor $value was not found in anchors. Current anchors: ${toMap()}"
    )

/** The two positions of the persistent bottom sheet. */
enum class BottomSheetValue { Collapsed, Expanded }

/**
 * State of the persistent bottom sheet: a [SwipeableV2State] over [BottomSheetValue], settling
 * with the default 56 dp positional and 125 dp velocity thresholds.
 */
@Stable
class BottomSheetState(
    initialValue: BottomSheetValue,
    animationSpec: AnimationSpec<Float> = SwipeableDefaults.AnimationSpec,
    confirmValueChange: (BottomSheetValue) -> Boolean = { true },
) {
    internal val swipeableState = SwipeableV2State(
        initialValue = initialValue,
        animationSpec = animationSpec,
        confirmValueChange = confirmValueChange,
    )

    val currentValue: BottomSheetValue get() = swipeableState.currentValue
    val isExpanded: Boolean get() = currentValue == BottomSheetValue.Expanded
    val isCollapsed: Boolean get() = currentValue == BottomSheetValue.Collapsed
    internal val isAnimationRunning: Boolean get() = swipeableState.isAnimationRunning

    fun requireOffset(): Float = swipeableState.requireOffset()

    /** Expands the sheet, or collapses it when the sheet has no expanded anchor. */
    suspend fun expand() = animateTo(
        if (swipeableState.anchors.containsKey(BottomSheetValue.Expanded)) BottomSheetValue.Expanded
        else BottomSheetValue.Collapsed
    )

    suspend fun collapse() = animateTo(BottomSheetValue.Collapsed)

    /** A persistent sheet can't leave the screen, so hiding it collapses it. */
    suspend fun hide() = collapse()

    internal suspend fun animateTo(target: BottomSheetValue) = swipeableState.animateTo(target)

    internal suspend fun snapTo(target: BottomSheetValue) = swipeableState.snapTo(target)

    companion object {
        /** Saves the current value; the restored state keeps [animationSpec] and [confirmValueChange]. */
        fun Saver(
            animationSpec: AnimationSpec<Float>,
            confirmValueChange: (BottomSheetValue) -> Boolean,
        ): Saver<BottomSheetState, BottomSheetValue> = Saver(
            save = { it.currentValue },
            restore = { BottomSheetState(it, animationSpec, confirmValueChange) }
        )
    }
}

/** State of [GalleroScaffold]: its drawer, its persistent bottom sheet and its snackbar host. */
@Stable
class BottomSheetScaffoldState(
    val drawerState: DrawerState,
    val bottomSheetState: BottomSheetState,
    val snackbarHostState: SnackbarHostState,
)

private enum class BottomSheetScaffoldLayoutSlot { TopBar, Body, Sheet, Fab, Snackbar }

internal object SwipeableV2Defaults {
    val AnimationSpec = SpringSpec<Float>()
    val VelocityThreshold: Dp = 125.dp
    val PositionalThreshold: Density.(totalDistance: Float) -> Float = fixedPositionalThreshold(56.dp)
}

/** Called by [swipeAnchors] when the anchors of a [SwipeableV2State] have changed. */
internal fun interface AnchorChangeHandler<T> {
    fun onAnchorsChanged(previousTarget: T, previousAnchors: Map<T, Float>, newAnchors: Map<T, Float>)
}

/**
 * A state with anchors (offsets of its values along the swipe axis) and an offset that drags
 * clamp between the anchors. [settle] animates to the anchor that the offset, the thresholds and
 * the release velocity pick.
 */
@Stable
internal class SwipeableV2State<T>(
    initialValue: T,
    private val animationSpec: AnimationSpec<Float> = SwipeableV2Defaults.AnimationSpec,
    val confirmValueChange: (newValue: T) -> Boolean = { true },
    private val positionalThreshold: Density.(totalDistance: Float) -> Float =
        SwipeableV2Defaults.PositionalThreshold,
    private val velocityThreshold: Dp = SwipeableV2Defaults.VelocityThreshold,
) {
    private val swipeMutex = MutatorMutex()
    private var density: Density? = null
    private var lastVelocity = 0f
    private var animationTarget: T? by mutableStateOf(null)

    val draggableState = object : DraggableState {
        private val dragScope = object : DragScope {
            override fun dragBy(pixels: Float) {
                this@SwipeableV2State.dispatchRawDelta(pixels)
            }
        }

        override suspend fun drag(dragPriority: MutatePriority, block: suspend DragScope.() -> Unit) =
            swipe(dragPriority) { dragScope.block() }

        override fun dispatchRawDelta(delta: Float) {
            this@SwipeableV2State.dispatchRawDelta(delta)
        }
    }

    var currentValue: T by mutableStateOf(initialValue)
        private set

    /** Where the state is heading: the animation's target, else where it would settle at rest. */
    val targetValue: T by derivedStateOf {
        animationTarget ?: offset?.let { computeTarget(it, currentValue, velocity = 0f) } ?: currentValue
    }

    /** Null until the first anchors are set. */
    var offset: Float? by mutableStateOf(null)
        private set

    val isAnimationRunning: Boolean get() = animationTarget != null

    val minOffset by derivedStateOf { anchors.minOrNull() ?: Float.NEGATIVE_INFINITY }
    val maxOffset by derivedStateOf { anchors.maxOrNull() ?: Float.POSITIVE_INFINITY }

    var anchors by mutableStateOf(emptyMap<T, Float>())
        private set

    fun setDensity(density: Density) {
        this.density = density
    }

    fun requireOffset(): Float = checkNotNull(offset) {
        "The offset was read before being initialized. Did you access the offset in a phase " +
            "before layout, like effects or composition?"
    }

    /**
     * Sets [newAnchors]; the first anchors that hold [currentValue] place the offset there.
     * Returns false only then, as the change needs no handling.
     */
    fun updateAnchors(newAnchors: Map<T, Float>): Boolean {
        val previousAnchorsEmpty = anchors.isEmpty()
        anchors = newAnchors
        val initialValueHasAnchor = if (previousAnchorsEmpty) {
            newAnchors[currentValue]?.let { initialOffset ->
                swipeMutex.tryMutate { offset = initialOffset }
            } != null
        } else true
        return !initialValueHasAnchor || !previousAnchorsEmpty
    }

    suspend fun snapTo(targetValue: T) {
        val targetOffset = anchors[targetValue]
        if (targetOffset != null) swipe { offset = targetOffset }
        currentValue = targetValue
    }

    suspend fun animateTo(targetValue: T, velocity: Float = lastVelocity) {
        val targetOffset = anchors[targetValue]
        if (targetOffset == null) {
            currentValue = targetValue
            return
        }
        try {
            swipe {
                animationTarget = targetValue
                animate(offset ?: 0f, targetOffset, velocity, animationSpec) { value, velocity ->
                    offset = value
                    lastVelocity = velocity
                }
                lastVelocity = 0f
            }
        } finally {
            animationTarget = null
            val endOffset = requireOffset()
            currentValue = anchors.entries
                .firstOrNull { (_, anchor) -> abs(anchor - endOffset) < 0.5f }?.key ?: currentValue
        }
    }

    /** Animates to the value picked by the offset and [velocity], or back if it's vetoed. */
    suspend fun settle(velocity: Float) {
        val previousValue = currentValue
        val targetValue = computeTarget(requireOffset(), previousValue, velocity)
        animateTo(if (confirmValueChange(targetValue)) targetValue else previousValue, velocity)
    }

    /** Moves the offset by [delta] within the anchors' bounds and returns the part it used. */
    fun dispatchRawDelta(delta: Float): Float {
        val previousOffset = offset ?: 0f
        val newOffset = (previousOffset + delta).coerceIn(minOffset, maxOffset)
        offset = newOffset
        return newOffset - previousOffset
    }

    /**
     * A release at or above the velocity threshold goes on to the next anchor in its direction;
     * slower, the offset must pass the positional threshold from the current anchor toward it.
     */
    private fun computeTarget(offset: Float, currentValue: T, velocity: Float): T {
        val currentAnchor = anchors.requireAnchor(currentValue)
        val density = requireNotNull(density) { "SwipeableV2State has no density attached" }
        val velocityThresholdPx = with(density) { velocityThreshold.toPx() }
        if (currentAnchor == offset || currentAnchor.isNaN()) return currentValue
        val upwards = currentAnchor < offset
        val next = anchors.closestAnchor(offset, searchUpwards = upwards)
        if (if (upwards) velocity >= velocityThresholdPx else velocity <= -velocityThresholdPx) {
            return next
        }
        val distance = abs(anchors.getValue(next) - currentAnchor)
        val threshold = abs(positionalThreshold(density, distance))
        return if (upwards) {
            if (offset < abs(currentAnchor + threshold)) currentValue else next
        } else if (offset < 0) {
            if (abs(offset) < abs(currentAnchor - threshold)) currentValue else next
        } else {
            if (offset > abs(currentAnchor - threshold)) currentValue else next
        }
    }

    private suspend fun swipe(
        priority: MutatePriority = MutatePriority.Default,
        action: suspend () -> Unit,
    ) = coroutineScope { swipeMutex.mutate(priority, action) }

    companion object {
        /** Saves the current value; the restored state keeps the other parameters. */
        fun <T : Any> Saver(
            animationSpec: AnimationSpec<Float>,
            confirmValueChange: (T) -> Boolean,
            positionalThreshold: Density.(distance: Float) -> Float,
            velocityThreshold: Dp,
        ) = Saver<SwipeableV2State<T>, T>(
            save = { it.currentValue },
            restore = {
                SwipeableV2State(it, animationSpec, confirmValueChange, positionalThreshold, velocityThreshold)
            }
        )
    }
}

/**
 * Hands the layout's density to [onDensityChanged] when it changes, and each new size to
 * [onLayoutSizeChanged] after a measure.
 */
private class SwipeAnchorsModifier(
    private val onDensityChanged: (density: Density) -> Unit,
    private val onLayoutSizeChanged: (layoutSize: IntSize) -> Unit,
    inspectorInfo: InspectorInfo.() -> Unit,
) : LayoutModifier, OnRemeasuredModifier, InspectorValueInfo(inspectorInfo) {
    private var lastDensity = -1f
    private var lastFontScale = -1f

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        if (density != lastDensity || fontScale != lastFontScale) {
            onDensityChanged(Density(density, fontScale))
            lastDensity = density
            lastFontScale = fontScale
        }
        val placeable = measurable.measure(constraints)
        return layout(placeable.width, placeable.height) { placeable.place(0, 0) }
    }

    override fun onRemeasured(size: IntSize) = onLayoutSizeChanged(size)
}
