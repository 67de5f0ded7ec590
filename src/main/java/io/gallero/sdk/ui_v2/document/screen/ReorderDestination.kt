/*
 * Presents the page reordering step as a destination inside the document scanner host. It follows
 * the same sequence as the other destinations: register a back handler, resolve the owner, build a
 * factory from the entry's arguments, then obtain a ReorderViewModel. ReorderScreenView receives
 * that instance directly, not through a provider lambda. Content needs a composition where
 * LocalViewModelStoreOwner and LocalViewModelInjector are provided.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.components.galleroSystemBar
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.document.screen.reorder.ReorderScreenView
import io.gallero.sdk.ui_v2.document.screen.reorder.ReorderViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * scope is used only to launch goBack from system back; hostViewModel supplies the appearance
 * configuration and the back action.
 */
internal class ReorderDestination(
    private val enableBackNavigation: Boolean,
    private val scope: CoroutineScope,
    private val hostViewModel: DocumentScannerHostViewModel,
) {
    @Composable
    fun AnimatedContentScope.Content(
        backStackEntry: NavBackStackEntry,
    ) {
        // A disabled handler lets system back reach the next enabled callback; the screen's own
        // back button stays active either way.
        BackHandler(
            enabled = enableBackNavigation,
            onBack = { scope.launch { hostViewModel.goBack() } },
        )
        // Fails fast with IllegalStateException when no owner is in composition, since the view
        // model must be scoped to one.
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
        // The injected factory receives the navigation arguments of the current destination, if any
        val arguments = (viewModelStoreOwner as? NavBackStackEntry)?.arguments ?: Bundle()
        val factory = LocalViewModelInjector.current.getFactory(arguments)
        // The default key comes from the class, so every recomposition on the same owner returns
        // one shared ReorderViewModel; the factory built above is used only when none exists yet.
        val viewModel = viewModel<ReorderViewModel>(
            viewModelStoreOwner = viewModelStoreOwner,
            key = null,
            factory = factory,
            extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
                // Default extras are passed only when the owner exposes them; otherwise the
                // factory receives CreationExtras.Empty.
                viewModelStoreOwner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            },
        )

        // Icon darkness is true only for DARK and visibility false only for HIDDEN. For example,
        // navigationBarMode HIDDEN gives isNavigationBarVisible false and navBarDarkIcons false.
        ReorderScreenView(
            modifier = Modifier
                .fillMaxSize()
                .galleroSystemBar(
                    statusBarDarkIcons = hostViewModel.configuration.appearance.statusBarMode == StatusBarMode.DARK,
                    navBarDarkIcons = hostViewModel.configuration.appearance.navigationBarMode == NavigationBarMode.DARK,
                    isNavigationBarVisible = hostViewModel.configuration.appearance.navigationBarMode != NavigationBarMode.HIDDEN,
                    isStatusBarVisible = hostViewModel.configuration.appearance.statusBarMode != StatusBarMode.HIDDEN,
                ),
            viewModel = viewModel,
            paddingValues = PaddingValues(),
            onBackClicked = { hostViewModel.goBack() }
        )
    }
}
