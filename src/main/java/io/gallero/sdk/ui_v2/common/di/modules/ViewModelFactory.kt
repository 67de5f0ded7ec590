/*
 * Builds view models from an injected map of class-to-Provider entries. Both create overloads
 * resolve the class the same way and ignore CreationExtras. Each request calls get() on the
 * matched provider.
 */
package io.gallero.sdk.ui_v2.common.di.modules

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import javax.inject.Provider

class ViewModelFactory(
    private val providers: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    /**
     * Looks up the provider registered for [modelClass], falling back to the first provider
     * whose key is a subtype of it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Asking for a base class returns a registered subclass, and the map's iteration order
        // picks between several. If nothing matches, error throws IllegalStateException.
        val creator = providers[modelClass] ?: providers.entries.firstOrNull {
            modelClass.isAssignableFrom(it.key)
        }?.value ?: error("unknown model class $modelClass")

        // The cast assumes each provider yields an instance of its key class.
        return creator.get() as T
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        val creator = providers[modelClass] ?: providers.entries.firstOrNull {
            modelClass.isAssignableFrom(it.key)
        }?.value ?: error("unknown model class $modelClass")

        return creator.get() as T
    }
}
