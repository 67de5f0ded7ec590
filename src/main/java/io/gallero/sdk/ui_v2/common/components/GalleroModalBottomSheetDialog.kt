package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * A modal bottom sheet dialog component styled for Gallero SDK.
 * Provides a customizable bottom sheet with a handle bar and content area.
 *
 * @param showDialog Controls the visibility of the bottom sheet
 * @param lockState When true, blocks all state changes of the sheet, including dismissal
 * @param skipPartiallyExpanded Skips the half-expanded state, so the sheet is either
 *        hidden or fully expanded. Defaults to true.
 * @param sheetShape The shape of the bottom sheet's corners (defaults to rounded top corners)
 * @param windowInsets The window insets to apply
 * @param sheetMaxWidth The maximum width of the sheet
 * @param scrimColor The color of the background overlay when sheet is open
 * @param sheetColor The background color of the sheet content
 * @param onDismiss Callback invoked when the sheet is dismissed
 * @param content The content to display inside the sheet
 *
 * Example usage:
 * ```
 * var showSheet by remember { mutableStateOf(false) }
 *
 * Button(onClick = { showSheet = true }) {
 *     Text("Show Sheet")
 * }
 *
 * GalleroModalBottomSheetDialog(
 *     showDialog = showSheet,
 *     onDismiss = { showSheet = false }
 * ) {
 *     Column(modifier = Modifier.padding(16.dp)) {
 *         Text("Sheet Content")
 *         Text("More content here...")
 *     }
 * }
 * ```
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GalleroModalBottomSheetDialog(
    showDialog: Boolean,
    lockState: Boolean = false,
    skipPartiallyExpanded: Boolean = true,
    sheetShape: Shape = RoundedCornerShape(
        topStart = 20.dp,
        topEnd = 20.dp,
        bottomEnd = 0.dp,
        bottomStart = 0.dp
    ),
    windowInsets: WindowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp),
    sheetMaxWidth: Dp = 500.dp,
    scrimColor: Color = Color.Black.copy(alpha = 0.5f),
    sheetColor: Color = Color.White,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Block state transitions while locked
    val currentLockState = rememberUpdatedState(lockState)
    val confirmValueChange = remember {
        { _: SheetValue ->
            // When lockState is true, prevent any state transition
            !currentLockState.value
        }
    }

    // Every transition the sheet attempts passes through confirmValueChange first, and a false
    // result keeps the current value.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = skipPartiallyExpanded,
        confirmValueChange = confirmValueChange
    )
    // This scope is tied to this composition, so a hide launched from it is cancelled when the
    // dialog leaves composition.
    val scope = rememberCoroutineScope()

    // Helper to hide + dismiss when allowed
    // We use confirmValueChange to block state transitions, but we still need to manually
    // hide the sheet when programmatically dismissing
    val animateToDismiss = remember(
        sheetState,
        scope,
        onDismiss
    ) {
        {
            // Only allow dismiss if not locked
            if (confirmValueChange(SheetValue.Hidden)) {
                // Only hide if sheet is not already hidden to avoid duplicate calls
                if (sheetState.currentValue != SheetValue.Hidden) {
                    // invokeOnCompletion runs whether hide() finished or was cancelled, so the
                    // isVisible check fires onDismiss only when the sheet really ended hidden.
                    scope.launch {
                        sheetState.hide()
                    }.invokeOnCompletion {
                        // After the hide animation settles, call onDismiss if still hidden.
                        if (!sheetState.isVisible) onDismiss()
                    }
                }
            }
        }
    }

    // Only control visibility
    LaunchedEffect(showDialog) {
        // expand() and hide() suspend. If showDialog flips again before the animation ends, the
        // effect restarts and the old call throws CancellationException, which is swallowed here.
        try {
            if (showDialog) {
                // This drives the sheet to full height even when a partially expanded state is
                // allowed.
                sheetState.expand()
            } else {
                // Sync opening/closing directly to showDialog
                animateToDismiss()
            }
        } catch (e: CancellationException) {
            // Interrupted animations are ignored
        }
    }

    // Layout
    // Expand to max
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {

        // The sheet is composed only while showDialog is true. Dismissal requests such as a scrim
        // tap or back press are reported through onDismiss, and the caller must set showDialog to
        // false.
        if (showDialog) {
            ModalBottomSheet(
                onDismissRequest = onDismiss,
                sheetState = sheetState,
                sheetMaxWidth = sheetMaxWidth,
                shape = sheetShape,
                containerColor = sheetColor,
                scrimColor = scrimColor,
                dragHandle = { BottomSheetRow() },
                contentWindowInsets = { windowInsets },
            ) {
                content()
            }
        }
    }

}

/**
 * The handle has a fixed size of 33 by 4 dp. A corner radius of 2 dp is half the height, so both
 * ends are fully rounded.
 */
@Suppress("ModifierMissing")
@Composable
fun BottomSheetHandle(
    color: Color = paletteColor { sbColorOutline },
) {

    Surface(
        modifier = Modifier
            .height(4.dp)
            .width(33.dp),
        shape = RoundedCornerShape(2.dp),
        color = color,
    ) { }
}

@Suppress("ModifierMissing")
@Composable
fun BottomSheetRow(
    color: Color = paletteColor { sbColorOutline },
) {
    // A 14 dp row around the 4 dp handle leaves 5 dp above and below it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(14.dp),
        contentAlignment = Alignment.Center
    ) {
        BottomSheetHandle(color)
    }
}
