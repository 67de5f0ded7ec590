/*
 * Composable navigation destination for the review screen. It sends system back presses to the
 * host view model, gets or creates a ReviewViewModel scoped to the current ViewModelStoreOwner,
 * and shows ReviewScreenView. The system bar styling comes from the host appearance settings. The
 * view model factory is built from the back stack entry's navigation arguments. The view model and
 * the nav controller reach the view through provider lambdas.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.components.galleroSystemBar
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.document.screen.review.ReviewScreenView
import io.gallero.sdk.ui_v2.document.screen.review.ReviewViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun AnimatedContentScope.ReviewDestination(
    backStackEntry: NavBackStackEntry,
    enableBackNavigation: Boolean,
    scope: CoroutineScope,
    hostViewModel: DocumentScannerHostViewModel,
    navController: NavHostController,
): Unit {
    // When back navigation is disabled, the system default back behavior applies. goBack is a
    // suspend function, so it is launched in the supplied scope.
    BackHandler(enabled = enableBackNavigation) {
        scope.launch { hostViewModel.goBack() }
    }
    val viewModelStoreOwner = LocalViewModelStoreOwner.current
    // Fails at once without a store owner, because viewModel() below needs one to scope the review
    // model.
    if (viewModelStoreOwner == null) {
        throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    }
    // Navigation arguments of the back stack entry feed the injected view model factory
    val arguments = if (viewModelStoreOwner is NavBackStackEntry) {
        // Null arguments fall back to an empty Bundle, so the factory gets a non-null value.
        viewModelStoreOwner.arguments ?: Bundle()
    } else {
        Bundle()
    }
    val reviewViewModelFactory = LocalViewModelInjector.current.getFactory(arguments)
    val reviewViewModel: ReviewViewModel =
        viewModel(viewModelStoreOwner, null, reviewViewModelFactory)
    ReviewScreenView(
        modifier = Modifier.fillMaxSize().galleroSystemBar(
            statusBarDarkIcons = hostViewModel.configuration.appearance.statusBarMode == StatusBarMode.DARK,
            navBarDarkIcons = hostViewModel.configuration.appearance.navigationBarMode == NavigationBarMode.DARK,
            isNavigationBarVisible = hostViewModel.configuration.appearance.navigationBarMode != NavigationBarMode.HIDDEN,
            isStatusBarVisible = hostViewModel.configuration.appearance.statusBarMode != StatusBarMode.HIDDEN,
        ),
        viewModelProvider = { reviewViewModel },
        navControllerProvider = { navController }
    )
}
