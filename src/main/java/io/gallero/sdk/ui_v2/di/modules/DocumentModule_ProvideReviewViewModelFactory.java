/*
 * Builds a ViewModel through DocumentModule.provideReviewViewModel. Its five dependencies are the
 * DocumentScannerHostViewModel, the DocumentScanningFlow configuration, a dispatchers provider, a
 * FileIOProcessor and an arguments Bundle. Providers are stored at construction and resolved anew
 * on each get. The static helper then delegates to the module and rejects a null result.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import android.os.Bundle;
import androidx.lifecycle.ViewModel;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;

public final class DocumentModule_ProvideReviewViewModelFactory implements Factory<ViewModel> {
  private final DocumentModule module;

  private final Provider<DocumentScannerHostViewModel> baseViewModelProvider;

  private final Provider<DocumentScanningFlow> configurationProvider;

  private final Provider<IDispatchersProvider> dispatchersProviderProvider;

  /**
   * Supplies the FileIOProcessor handed to the module; among the DocumentModule factories here,
   * this one alone takes it.
   */
  private final Provider<FileIOProcessor> fileIOProcessorProvider;

  private final Provider<Bundle> argumentsProvider;

  public DocumentModule_ProvideReviewViewModelFactory(DocumentModule module, Provider<DocumentScannerHostViewModel> baseViewModelProvider, Provider<DocumentScanningFlow> configurationProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<FileIOProcessor> fileIOProcessorProvider, Provider<Bundle> argumentsProvider) {
    this.module = module;
    this.baseViewModelProvider = baseViewModelProvider;
    this.configurationProvider = configurationProvider;
    this.dispatchersProviderProvider = dispatchersProviderProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
    this.argumentsProvider = argumentsProvider;
  }

  @Override
  public ViewModel get() {
    // Arguments are evaluated left to right, host ViewModel first and Bundle last; if one provider
    // throws, the later ones are not called. Nothing is cached between calls.
    return provideReviewViewModel(module, baseViewModelProvider.get(), configurationProvider.get(), dispatchersProviderProvider.get(), fileIOProcessorProvider.get(), argumentsProvider.get());
  }

  /**
   * Equivalent to the constructor, with the same arguments in the same order.
   */
  public static DocumentModule_ProvideReviewViewModelFactory create(DocumentModule module, Provider<DocumentScannerHostViewModel> baseViewModelProvider, Provider<DocumentScanningFlow> configurationProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<FileIOProcessor> fileIOProcessorProvider, Provider<Bundle> argumentsProvider) {
    return new DocumentModule_ProvideReviewViewModelFactory(module, baseViewModelProvider, configurationProvider, dispatchersProviderProvider, fileIOProcessorProvider, argumentsProvider);
  }

  public static ViewModel provideReviewViewModel(DocumentModule instance, DocumentScannerHostViewModel baseViewModel, DocumentScanningFlow configuration, IDispatchersProvider dispatchersProvider, FileIOProcessor fileIOProcessor, Bundle arguments) {
    // Throws NullPointerException if the module returns null; otherwise the ViewModel is returned
    // unchanged.
    return Preconditions.checkNotNullFromProvides(instance.provideReviewViewModel(baseViewModel, configuration, dispatchersProvider, fileIOProcessor, arguments));
  }
}
