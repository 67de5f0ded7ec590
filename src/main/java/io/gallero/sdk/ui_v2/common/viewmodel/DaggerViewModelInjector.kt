package io.gallero.sdk.ui_v2.common.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider

/** Gives the view model factory for a navigation destination, built from its arguments. */
abstract class DaggerViewModelInjector {
    abstract fun getFactory(arguments: Bundle): ViewModelProvider.Factory
}
