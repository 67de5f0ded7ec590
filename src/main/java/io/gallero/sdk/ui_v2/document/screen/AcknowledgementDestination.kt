/*
 * Presents the acknowledgement step as a destination inside the document scanner host. Content
 * turns on a system back handler when enabled, looks up the screen's view model from the nearest
 * ViewModelStoreOwner through an injected factory, and gives it to AcknowledgementView. The view
 * also gets system-bar styling taken from the host configuration. System back runs goBack inside
 * scope.launch, while the view's back button calls goBack directly.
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
import io.gallero.sdk.ui_v2.document.screen.acknowledgement.AcknowledgementView
import io.gallero.sdk.ui_v2.document.screen.acknowledgement.AcknowledgementViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The constructor values are kept for the object's lifetime and read again on every recomposition;
 * enableBackNavigation gates only the system back handler, never the on-screen button.
 */
internal class AcknowledgementDestination(
    private val enableBackNavigation: Boolean,
    private val scope: CoroutineScope,
    private val hostViewModel: DocumentScannerHostViewModel,
) {
    /**
     * Declared as an AnimatedContentScope extension, so it can be invoked only from inside an
     * animated content block such as a navigation destination's content lambda.
     */
    @Composable
    fun AnimatedContentScope.Content(
        backStackEntry: NavBackStackEntry,
    ) {
        // With enabled false the handler is inactive, so a system back press passes to whichever
        // enabled dispatcher callback is next.
        BackHandler(
            enabled = enableBackNavigation,
            onBack = { scope.launch { hostViewModel.goBack() } },
        )
        // Throws IllegalStateException with this message when composed without a provided owner,
        // instead of creating a view model with no scope.
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
        // The injected factory receives the navigation arguments of the current destination, if any
        val arguments = (viewModelStoreOwner as? NavBackStackEntry)?.arguments ?: Bundle()
        val factory = LocalViewModelInjector.current.getFactory(arguments)
        // A null key makes viewModel() use its default key derived from the class, so
        // recompositions on the same owner get back the stored instance and the factory runs only
        // on first creation.
        val viewModel = viewModel<AcknowledgementViewModel>(
            viewModelStoreOwner = viewModelStoreOwner,
            key = null,
            factory = factory,
            extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
                // Owners with a default factory supply their own creation extras; any other owner
                // leaves the factory with CreationExtras.Empty.
                viewModelStoreOwner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            },
        )

        // DARK gives dark icons and HIDDEN hides the bar; any other mode keeps the bar visible
        // with non-dark icons. For example, statusBarMode DARK yields statusBarDarkIcons true and
        // isStatusBarVisible true.
        AcknowledgementView(
            modifier = Modifier
                .fillMaxSize()
                .galleroSystemBar(
                    statusBarDarkIcons = hostViewModel.configuration.appearance.statusBarMode == StatusBarMode.DARK,
                    navBarDarkIcons = hostViewModel.configuration.appearance.navigationBarMode == NavigationBarMode.DARK,
                    isNavigationBarVisible = hostViewModel.configuration.appearance.navigationBarMode != NavigationBarMode.HIDDEN,
                    isStatusBarVisible = hostViewModel.configuration.appearance.statusBarMode != StatusBarMode.HIDDEN,
                ),
            viewModelProvider = { viewModel },
            paddingValues = PaddingValues(),
            onBackClicked = { hostViewModel.goBack() }
        )
    }
}
