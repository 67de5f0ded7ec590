/*
 * Shows the cropping step for one back-stack entry and sends both system back presses and the
 * on-screen back button to the host view model's goBack. System bar icon darkness and visibility
 * come from the host configuration's appearance modes and reach the cropping view through its
 * modifier.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.components.galleroSystemBar
import io.gallero.sdk.ui_v2.common.viewmodel.galleroViewModel
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingScreenView
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AnimatedContentScope.CroppingBackStackEntryContent(
    entry: NavBackStackEntry,
    enableBackNavigation: Boolean,
    scope: CoroutineScope,
    hostViewModel: DocumentScannerHostViewModel,
) {
    // While enableBackNavigation is false this handler does not intercept back; goBack is
    // suspending, so it is launched in the passed scope.
    BackHandler(enableBackNavigation) {
        scope.launch {
            hostViewModel.goBack()
        }
    }
    val viewModel: CroppingViewModel = galleroViewModel()
    // A HIDDEN mode counts as neither dark nor visible, so that bar gets non-dark icons and is
    // hidden.
    val isStatusBarDark = hostViewModel.configuration.appearance.statusBarMode == StatusBarMode.DARK
    val isNavigationBarDark = hostViewModel.configuration.appearance.navigationBarMode == NavigationBarMode.DARK
    val isNavigationBarVisible = hostViewModel.configuration.appearance.navigationBarMode != NavigationBarMode.HIDDEN
    val isStatusBarVisible = hostViewModel.configuration.appearance.statusBarMode != StatusBarMode.HIDDEN
    val croppingUiModifier = Modifier.fillMaxSize().galleroSystemBar(
        statusBarDarkIcons = isStatusBarDark,
        navBarDarkIcons = isNavigationBarDark,
        isNavigationBarVisible = isNavigationBarVisible,
        isStatusBarVisible = isStatusBarVisible,
    )
    // The remembered lambda is rebuilt only when hostViewModel changes, keeping onBackClicked
    // stable across recompositions.
    CroppingScreenView(
        modifier = croppingUiModifier,
        viewModel = viewModel,
        onBackClicked = remember(hostViewModel) { { hostViewModel.goBack() } },
    )
}
