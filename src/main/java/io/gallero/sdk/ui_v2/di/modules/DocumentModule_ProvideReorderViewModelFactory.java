/*
 * Builds a ViewModel through DocumentModule.provideReorderViewModel from three dependencies: the
 * DocumentScannerHostViewModel, the DocumentScanningFlow configuration and a dispatchers provider.
 * The providers are stored at construction and resolved on every get. The values then go through
 * the static helper, which delegates to the module and rejects a null result.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import androidx.lifecycle.ViewModel;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;

public final class DocumentModule_ProvideReorderViewModelFactory implements Factory<ViewModel> {
  private final DocumentModule module;

  /**
   * Supplies the DocumentScannerHostViewModel the module receives as baseViewModel.
   */
  private final Provider<DocumentScannerHostViewModel> baseViewModelProvider;

  private final Provider<DocumentScanningFlow> configurationProvider;

  private final Provider<IDispatchersProvider> dispatchersProviderProvider;

  public DocumentModule_ProvideReorderViewModelFactory(DocumentModule module, Provider<DocumentScannerHostViewModel> baseViewModelProvider, Provider<DocumentScanningFlow> configurationProvider, Provider<IDispatchersProvider> dispatchersProviderProvider) {
    this.module = module;
    this.baseViewModelProvider = baseViewModelProvider;
    this.configurationProvider = configurationProvider;
    this.dispatchersProviderProvider = dispatchersProviderProvider;
  }

  @Override
  public ViewModel get() {
    // Providers are asked left to right, host ViewModel first and dispatchers last, on every call;
    // this class keeps no earlier result.
    return provideReorderViewModel(module, baseViewModelProvider.get(), configurationProvider.get(), dispatchersProviderProvider.get());
  }

  /**
   * Equivalent to the constructor, taking the same arguments in the same order.
   */
  public static DocumentModule_ProvideReorderViewModelFactory create(DocumentModule module, Provider<DocumentScannerHostViewModel> baseViewModelProvider, Provider<DocumentScanningFlow> configurationProvider, Provider<IDispatchersProvider> dispatchersProviderProvider) {
    return new DocumentModule_ProvideReorderViewModelFactory(module, baseViewModelProvider, configurationProvider, dispatchersProviderProvider);
  }

  public static ViewModel provideReorderViewModel(DocumentModule instance, DocumentScannerHostViewModel baseViewModel, DocumentScanningFlow configuration, IDispatchersProvider dispatchersProvider) {
    // NullPointerException from checkNotNullFromProvides if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideReorderViewModel(baseViewModel, configuration, dispatchersProvider));
  }
}
