/*
 * Builds a ViewModel through DocumentModule.provideCroppingViewModel from six dependencies: the
 * DocumentScannerHostViewModel, the DocumentScanningFlow configuration, a document scanner
 * factory, a document quality analyzer factory, a dispatchers provider and an arguments Bundle.
 * Providers are stored at construction and resolved only when get runs. The static helper then
 * delegates to the module and turns a null result into an exception.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import android.os.Bundle;
import androidx.lifecycle.ViewModel;
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;

public final class DocumentModule_ProvideCroppingViewModelFactory implements Factory<ViewModel> {
  /**
   * Module instance that does the real construction; this class adds only provider resolution and
   * the null check.
   */
  private final DocumentModule module;

  /**
   * Supplies the DocumentScannerHostViewModel handed to the module as baseViewModel, as a
   * dependency of the ViewModel being built.
   */
  private final Provider<DocumentScannerHostViewModel> baseViewModelProvider;

  private final Provider<DocumentScanningFlow> configurationProvider;

  private final Provider<IDocumentScannerFactory> documentScannerFactoryProvider;

  private final Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProviderProvider;

  /**
   * Supplies the Bundle the module receives as arguments.
   */
  private final Provider<Bundle> argumentsProvider;

  public DocumentModule_ProvideCroppingViewModelFactory(DocumentModule module, Provider<DocumentScannerHostViewModel> baseViewModelProvider, Provider<DocumentScanningFlow> configurationProvider, Provider<IDocumentScannerFactory> documentScannerFactoryProvider, Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<Bundle> argumentsProvider) {
    this.module = module;
    this.baseViewModelProvider = baseViewModelProvider;
    this.configurationProvider = configurationProvider;
    this.documentScannerFactoryProvider = documentScannerFactoryProvider;
    this.documentQualityAnalyzerFactoryProvider = documentQualityAnalyzerFactoryProvider;
    this.dispatchersProviderProvider = dispatchersProviderProvider;
    this.argumentsProvider = argumentsProvider;
  }

  @Override
  public ViewModel get() {
    // Arguments are evaluated left to right, so the host ViewModel provider runs first and the
    // Bundle provider last; a throw stops the remaining calls. Each get resolves everything again,
    // with no caching in this class.
    return provideCroppingViewModel(module, baseViewModelProvider.get(), configurationProvider.get(), documentScannerFactoryProvider.get(), documentQualityAnalyzerFactoryProvider.get(), dispatchersProviderProvider.get(), argumentsProvider.get());
  }

  /**
   * Equivalent to the constructor; the six providers follow the module in the same order.
   */
  public static DocumentModule_ProvideCroppingViewModelFactory create(DocumentModule module, Provider<DocumentScannerHostViewModel> baseViewModelProvider, Provider<DocumentScanningFlow> configurationProvider, Provider<IDocumentScannerFactory> documentScannerFactoryProvider, Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<Bundle> argumentsProvider) {
    return new DocumentModule_ProvideCroppingViewModelFactory(module, baseViewModelProvider, configurationProvider, documentScannerFactoryProvider, documentQualityAnalyzerFactoryProvider, dispatchersProviderProvider, argumentsProvider);
  }

  public static ViewModel provideCroppingViewModel(DocumentModule instance, DocumentScannerHostViewModel baseViewModel, DocumentScanningFlow configuration, IDocumentScannerFactory documentScannerFactory, IDocumentQualityAnalyzerFactory documentQualityAnalyzerFactory, IDispatchersProvider dispatchersProvider, Bundle arguments) {
    // If the module returns null, checkNotNullFromProvides throws NullPointerException; otherwise
    // the ViewModel is returned unchanged.
    return Preconditions.checkNotNullFromProvides(instance.provideCroppingViewModel(baseViewModel, configuration, documentScannerFactory, documentQualityAnalyzerFactory, dispatchersProvider, arguments));
  }
}
