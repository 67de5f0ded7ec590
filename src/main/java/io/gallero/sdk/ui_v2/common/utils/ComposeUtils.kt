/*
 * Three Compose helpers that share no state with each other: a click modifier that shows no press
 * indication, a modifier that holds the window's keep-screen-on flag while it stays in
 * composition, and a composable that reports touch-exploration state and recomposes its callers
 * when that state changes.
 */
package io.gallero.sdk.ui_v2.common.utils

import android.content.Context
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalContext

/**
 * The interaction source is remembered so the same instance survives recomposition, and indication
 * = null removes the ripple.
 */
internal fun Modifier.noRippleClickable(onClick: () -> Unit = {}) = composed {
    val interactionSource = remember { MutableInteractionSource() }
    clickable(interactionSource = interactionSource, indication = null, onClick = { onClick() })
}

internal fun Modifier.keepScreenOn(enabled: Boolean): Modifier = composed {
    // If enabled turns false, both effects leave composition, and onDispose then clears the flag.
    if (enabled) {
        val activity = LocalActivity.current
        if (activity != null) {
            // To stop the screen from timing out while on this screen
            LaunchedEffect(Unit) {
                activity.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }

            // When the user leaves this screen - stop forcing screen to always on
            DisposableEffect(Unit) {
                onDispose {
                    activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }
    }
    // The receiver is returned unchanged, because the modifier only adds side effects.
    this
}

@Composable
@Suppress("DEPRECATION")
internal fun rememberTalkBackState(): Boolean {
    val context = LocalContext.current

    val accessibilityManager = remember {
        context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
    }

    // The state starts from the current value, and a null manager gives false.
    val isTalkBackEnabled = remember {
        mutableStateOf(accessibilityManager?.isTouchExplorationEnabled ?: false)
    }

    // Keyed on the manager, so the listener is registered once per manager instance and removed on
    // dispose.
    DisposableEffect(accessibilityManager) {
        val listener = AccessibilityManager.TouchExplorationStateChangeListener { isEnabled ->
            isTalkBackEnabled.value = isEnabled
        }
        accessibilityManager?.addTouchExplorationStateChangeListener(listener)
        onDispose {
            accessibilityManager?.removeTouchExplorationStateChangeListener(listener)
        }
    }

    return isTalkBackEnabled.value
}
