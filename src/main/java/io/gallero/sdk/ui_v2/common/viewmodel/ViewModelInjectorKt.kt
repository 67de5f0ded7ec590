/*
 * Builds ViewModels in Compose from a factory that LocalViewModelInjector supplies, so callers
 * must run under a provider of that local.
 */
@file:JvmName("ViewModelInjectorKt")

package io.gallero.sdk.ui_v2.common.viewmodel

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry

val LocalViewModelInjector =
    compositionLocalOf<DaggerViewModelInjector> {
        error("No ViewModelInjector provided")
    }

@Composable
public inline fun <reified VM : ViewModel> galleroViewModel(
    viewModelStoreOwner: ViewModelStoreOwner =
        checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        },
    key: String? = null,
): VM {
    // A navigation back-stack entry passes its arguments to the factory, or an empty Bundle when
    // it has none. Any other owner also gets an empty Bundle.
    val factory =
        if (viewModelStoreOwner is NavBackStackEntry) {
            LocalViewModelInjector.current.getFactory(
                viewModelStoreOwner.arguments ?: Bundle(),
            )


        } else {
            LocalViewModelInjector.current.getFactory(Bundle())
        }
    // Owners that have default creation extras pass them on; all other owners use
    // CreationExtras.Empty.
    val extras =
        if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
            viewModelStoreOwner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }

    // viewModel returns the instance already stored in the owner for this key and type, and uses
    // the factory only when none exists.
    return viewModel(
        viewModelStoreOwner = viewModelStoreOwner,
        key = key,
        factory = factory,
        extras = extras,
    )
}
