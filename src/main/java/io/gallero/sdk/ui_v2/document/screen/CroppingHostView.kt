/*
 * Shows the cropping screen inside the SDK theme and connects it to a host view model. The host
 * view model supplies the configuration, two event flows, the alert dialog state and goBack. Close
 * events pass their Result.Failure to onCroppingClosed, and submit events call onSucceeded. The
 * inner CroppingViewModel is fetched through the injector's factory and scoped to the current
 * ViewModelStoreOwner. A dialog overlay is drawn above the screen.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.os.Bundle
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.camera.LocalAnimationMetadata
import io.gallero.sdk.ui_v2.common.components.GalleroDialogWrapper
import io.gallero.sdk.ui_v2.common.components.requestOrientation
import io.gallero.sdk.ui_v2.common.components.galleroSystemBar
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.viewmodel.DaggerViewModelInjector
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.document.configuration.mappedStrings
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingScreenView
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.LinkedHashMap

/**
 * The cropping host view. It hosts the [CroppingScreenView].
 */
@Composable
fun CroppingHostView(
    modifier: Modifier = Modifier,
    onCroppingClosed: (Result.Failure) -> Unit = {},
    onSucceeded: () -> Unit = {},
    hostViewModel: CroppingHostViewModel,
) {
    // Strings are computed once, because remember has no key, and then reused on every
    // recomposition.
    val strings = remember { hostViewModel.configuration.localization.mappedStrings() }

    val coroutineScope = rememberCoroutineScope()
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts once when the view enters composition. launchIn(this) ties
        // the collection to the effect's scope, so it is cancelled when the view leaves
        // composition.
        hostViewModel.closeAction.onEach { onCroppingClosed(it) }.launchIn(this)
    }

    // This is a separate effect, so submit events are collected on their own, apart from close
    // events.
    LaunchedEffect(Unit) {
        hostViewModel.submitAction.onEach { onSucceeded() }.launchIn(this)
    }

    // The theme combines the configured palette with a mutable copy of the mapped strings.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            hostViewModel.configuration.palette,
            localization = Localization(strings.toMutableMap())
        ),
        LocalAnimationMetadata provides LinkedHashMap(),
    ) {
        // The orientation lock is applied to the caller's modifier, so it covers the whole content
        // box.
        val contentModifier = modifier.requestOrientation(hostViewModel.configuration.appearance.orientationLockMode)
        Box(modifier = contentModifier, contentAlignment = Alignment.TopStart) {
            // If no owner is provided, checkNotNull throws IllegalStateException with this
            // message.
            val viewModelStoreOwner: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
            }
            // Navigation entries pass their arguments on to the view model factory
            val arguments = if (viewModelStoreOwner is NavBackStackEntry) {
                // A back-stack entry may have null arguments, and an empty Bundle is used in that
                // case.
                viewModelStoreOwner.arguments ?: Bundle()
            } else {
                Bundle()
            }
            val injector: DaggerViewModelInjector = LocalViewModelInjector.current
            // The factory receives these arguments, so the view model can be built from navigation
            // input.
            val factory: ViewModelProvider.Factory = injector.getFactory(arguments)
            val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
                // These are the owner's default creation extras; other owners get
                // CreationExtras.Empty.
                viewModelStoreOwner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
            // viewModel returns the instance already stored in this owner for the class, with a
            // null key. So the same CroppingViewModel survives recompositions and is created only
            // on first use.
            val viewModel: CroppingViewModel = viewModel(CroppingViewModel::class, viewModelStoreOwner, null, factory, extras)
            CroppingScreenView(
                modifier = Modifier.fillMaxSize().galleroSystemBar(
                    statusBarDarkIcons = hostViewModel.configuration.appearance.statusBarMode == StatusBarMode.DARK,
                    navBarDarkIcons = hostViewModel.configuration.appearance.navigationBarMode == NavigationBarMode.DARK,
                    isNavigationBarVisible = hostViewModel.configuration.appearance.navigationBarMode != NavigationBarMode.HIDDEN,
                    isStatusBarVisible = hostViewModel.configuration.appearance.statusBarMode != StatusBarMode.HIDDEN
                ),
                viewModel = viewModel,
                onBackClicked = { hostViewModel.goBack() }
            )
        }
        // The dialog is placed after the Box, so it draws on top. collectAsState recomposes it
        // whenever alertDialog emits a new value.
        GalleroDialogWrapper(
            Modifier.padding(horizontal = 16.dp).padding(bottom = 56.dp),
            dialog = hostViewModel.alertDialog.collectAsState().value,
        )
    }
}
