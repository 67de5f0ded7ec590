package io.gallero.sdk.ui_v2.common.viewmodel

import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject

/** Takes the view model factory of a screen's component. */
class ViewModelInjector {
    @Inject
    lateinit var factory: ViewModelProvider.Factory
}
