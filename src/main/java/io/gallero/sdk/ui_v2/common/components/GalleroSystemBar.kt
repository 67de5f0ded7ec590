/*
 * Applies system bar, safe-area and orientation settings to the Android window that hosts a
 * Compose screen. GalleroSystemBar and Modifier.galleroSystemBar both take the Activity window
 * from the current view's context, get a WindowInsetsControllerCompat for it, and set bar colors,
 * icon appearance and visibility. Only GalleroSystemBar undoes hidden bars when it leaves
 * composition. safeContentArea turns getSaveAreaPadding's safe-drawing insets into padding, and
 * LocalGalleroTopBarConfiguration can switch off the top and bottom parts. requestOrientation maps
 * an OrientationLockMode onto the Activity's requested orientation. Every effect is skipped in
 * edit mode, so previews never touch a window.
 */
package io.gallero.sdk.ui_v2.common.components

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.WindowManager
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import kotlinx.coroutines.CoroutineScope

@Composable
fun GalleroSystemBar(
    systemBarColor: Color = Color.Transparent,
    statusBarColor: Color? = null,
    systemBarDarkIcons: Boolean = false,
    statusBarDarkIcons: Boolean? = null,
    isSystemBarVisible: Boolean? = null,
    isNavigationBarVisible: Boolean = true,
    isStatusBarVisible: Boolean = true,
    block: @Composable () -> Unit
) {
    val view = LocalView.current
    if (!view.isInEditMode) {
        // The effect is keyed on Unit, so it starts when this call enters composition and disposes
        // when it leaves. The remembered lambda is what it runs.
        DisposableEffect(
            key1 = Unit,
            effect = remember<DisposableEffectScope.() -> DisposableEffectResult>(
                view,
                systemBarColor,
                statusBarColor,
                systemBarDarkIcons,
                statusBarDarkIcons,
                isSystemBarVisible,
                isNavigationBarVisible,
                isStatusBarVisible
            ) {
                {
                    (view.context as Activity).window?.run {
                        val insets = WindowCompat.getInsetsController(this, decorView)
                        // Colors and the translucent-navigation flag are set only on O and below.
                        // On Q and above only the contrast flags below apply.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                            navigationBarColor = systemBarColor.toArgb()
                            // A null statusBarColor falls back to systemBarColor, so the two bars
                            // share one color unless the status color is given.
                            this.statusBarColor = statusBarColor?.toArgb() ?: systemBarColor.toArgb()
                            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // The navigation bar keeps the system's contrast scrim and the status
                            // bar does not.
                            isNavigationBarContrastEnforced = true
                            isStatusBarContrastEnforced = false
                        }
                        insets.isAppearanceLightNavigationBars = systemBarDarkIcons
                        // Without statusBarDarkIcons, the status bar takes the opposite of
                        // systemBarDarkIcons. For example, systemBarDarkIcons = false gives
                        // isAppearanceLightStatusBars = true while the navigation bar gets false.
                        insets.isAppearanceLightStatusBars = statusBarDarkIcons ?: systemBarDarkIcons.not()

                        // Only an explicit false hides both bars and overrides the per-bar flags.
                        // A null or true value falls through to isStatusBarVisible and
                        // isNavigationBarVisible.
                        if (isSystemBarVisible == false) {
                            insets.hide(WindowInsetsCompat.Type.statusBars())
                            insets.hide(WindowInsetsCompat.Type.navigationBars())
                            insets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

                        } else {
                            if (!isStatusBarVisible) {
                                insets.hide(WindowInsetsCompat.Type.statusBars())
                                insets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                            }
                            if (!isNavigationBarVisible) {
                                insets.hide(WindowInsetsCompat.Type.navigationBars())
                                insets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                            }
                        }

                        // Cleanup shows both bar types and resets the behavior whenever any bar
                        // was hidden, even if only one was.
                        onDispose {
                            if (isSystemBarVisible == false || isStatusBarVisible == false || isNavigationBarVisible == false) {
                                insets.show(WindowInsetsCompat.Type.statusBars())
                                insets.show(WindowInsetsCompat.Type.navigationBars())
                                insets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
                            }
                        }
                    } ?: onDispose { }
                }
            }
        )
    }
    // The content is composed in all cases, including edit mode, after the effect is registered.
    block()
}


@Composable
fun Modifier.safeContentArea(
    top: Boolean = true,
    bottom: Boolean = true,
    start: Boolean = true,
    end: Boolean = true
): Modifier {
    // Insets are computed per side, with zero for any side that is switched off, then applied as
    // plain padding.
    val paddingValues = getSaveAreaPadding(top, bottom, start, end)
    val layoutDirection = LocalLayoutDirection.current
    // The padding is appended to the receiver chain, so modifiers placed before this one sit
    // outside the inset.
    return then(
        Modifier.padding(
            start = paddingValues.calculateStartPadding(layoutDirection),
            top = paddingValues.calculateTopPadding(),
            end = paddingValues.calculateEndPadding(layoutDirection),
            bottom = paddingValues.calculateBottomPadding()
        )
    )
}

@Composable
fun getSaveAreaPadding(
    top: Boolean = true,
    bottom: Boolean = true,
    start: Boolean = true,
    end: Boolean = true
): PaddingValues {
    val _density = LocalDensity.current
    // safeDrawing covers system bars, display cutouts and the IME, turned into dp through the
    // current density.
    val nativeSafeAreaPadding = WindowInsets.safeDrawing.asPaddingValues(_density)

    val _layoutDirection = LocalLayoutDirection.current
    val topBarConfiguration = LocalGalleroTopBarConfiguration.current
    return PaddingValues(
        top = if (top && topBarConfiguration.addStatusBarPadding) {
            nativeSafeAreaPadding.calculateTopPadding()
        } else 0.dp,
        bottom = if (bottom && topBarConfiguration.addNavigationBarPadding) {
            nativeSafeAreaPadding.calculateBottomPadding()
        } else 0.dp,
        start = if (start)  nativeSafeAreaPadding.calculateStartPadding(_layoutDirection) else 0.dp,
        end = if (end)  nativeSafeAreaPadding.calculateEndPadding(_layoutDirection) else 0.dp
    )
}

@Composable
fun Modifier.galleroSystemBar(
    statusBarColor: Color = Color.Transparent,
    navBarColor: Color = Color.Transparent,
    statusBarDarkIcons: Boolean = false,
    navBarDarkIcons: Boolean = false,
    isNavigationBarVisible: Boolean = true,
    isStatusBarVisible: Boolean = true
): Modifier {
    val view = LocalView.current
    if (!view.isInEditMode) {
        // This is keyed on Unit, so it runs once when it enters composition. It has no cleanup, so
        // any bars it hid stay hidden afterwards.
        LaunchedEffect(
            key1 = Unit,
            block = remember<suspend CoroutineScope.() -> Unit>(
                view,
                statusBarColor,
                navBarColor,
                navBarDarkIcons,
                statusBarDarkIcons,
                isStatusBarVisible,
                isNavigationBarVisible
            ) {
                {
                    (view.context as Activity).window?.apply {
                        val insets = WindowCompat.getInsetsController(this, decorView)
                        // The limit here is Q, while GalleroSystemBar uses O. On Q both this
                        // branch and the contrast branch run.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            navigationBarColor = navBarColor.toArgb()
                            this.statusBarColor = statusBarColor.toArgb()
                            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Here neither bar keeps the system contrast scrim, unlike
                            // GalleroSystemBar.
                            isNavigationBarContrastEnforced = false
                            isStatusBarContrastEnforced = false
                        }
                        // Icon appearance is taken directly from each flag, with no fallback
                        // between the two bars.
                        insets.isAppearanceLightNavigationBars = navBarDarkIcons
                        insets.isAppearanceLightStatusBars = statusBarDarkIcons

                        if (!isStatusBarVisible) {
                            insets.hide(WindowInsetsCompat.Type.statusBars())
                            insets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

                        } else {
                            // A visible status bar is shown explicitly, so this also undoes an
                            // earlier hide on the same window.
                            insets.show(WindowInsetsCompat.Type.statusBars())
                            insets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
                        }

                        // This branch runs after the status branch, so its systemBarsBehavior
                        // assignment is the one that remains. For example, a hidden status bar
                        // with a visible navigation bar ends with BEHAVIOR_DEFAULT.
                        if (!isNavigationBarVisible) {
                            insets.hide(WindowInsetsCompat.Type.navigationBars())
                            insets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                        } else {
                            insets.show(WindowInsetsCompat.Type.navigationBars())
                            insets.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
                        }
                    }
                }
            }
        )
    }
    // The receiver is returned unchanged, because the modifier exists only for its window side
    // effects.
    return this
}

@Composable
fun Modifier.requestOrientation(orientation: OrientationLockMode): Modifier {
    val view = LocalView.current
    val context = LocalContext.current
    if (!view.isInEditMode) {
        // This is keyed on Unit, so the orientation is requested once, when the call enters
        // composition.
        LaunchedEffect(
            key1 = Unit,
            block = remember<suspend CoroutineScope.() -> Unit>(
                context,
                orientation
            ) {
                {
                    (context as? Activity)?.let {
                        it.requestedOrientation = when (orientation) {
                            OrientationLockMode.PORTRAIT -> {
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            }

                            OrientationLockMode.LANDSCAPE -> {
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            }

                            OrientationLockMode.NONE -> {
                                // NONE does not leave the orientation unspecified. It follows the
                                // sensor, so the screen rotates with the device.
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR
                            }
                        }
                    }
                }
            }
        )
    }
    // The receiver is returned unchanged, and only the Activity orientation is affected.
    return this
}
