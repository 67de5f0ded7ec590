/*
 * Produces the cropping view model as a Dagger Factory<ViewModel>. It takes a
 * CroppingHostViewModel, a cropping configuration, a document scanner factory, a document quality
 * analyzer factory and a dispatchers provider. The constructor, or create(), keeps the module and
 * these five providers. get() resolves them in that order and passes them to the static method,
 * which calls CroppingModule.provideCroppingViewModel and turns a null result into a
 * NullPointerException. No instance is cached, so each get() builds through the module again.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import androidx.lifecycle.ViewModel;
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration;
import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel;

public final class CroppingModule_ProvideCroppingViewModelFactory implements Factory<ViewModel> {
  private final CroppingModule module;

  /**
   * Supplies the host view model that the cropping view model receives first. Its type matches
   * what CroppingModule_ProvideBaseViewModel$rtu_ui_v2_bundle_releaseFactory returns.
   */
  private final Provider<CroppingHostViewModel> baseViewModelProvider;

  private final Provider<CroppingConfiguration> configurationProvider;

  private final Provider<IDocumentScannerFactory> documentScannerFactoryProvider;

  private final Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProviderProvider;

  public CroppingModule_ProvideCroppingViewModelFactory(CroppingModule module, Provider<CroppingHostViewModel> baseViewModelProvider, Provider<CroppingConfiguration> configurationProvider, Provider<IDocumentScannerFactory> documentScannerFactoryProvider, Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider) {
    this.module = module;
    this.baseViewModelProvider = baseViewModelProvider;
    this.configurationProvider = configurationProvider;
    this.documentScannerFactoryProvider = documentScannerFactoryProvider;
    this.documentQualityAnalyzerFactoryProvider = documentQualityAnalyzerFactoryProvider;
    this.dispatchersProviderProvider = dispatchersProviderProvider;
  }

  /**
   * The base view model provider is asked first. If it throws, the configuration, scanner,
   * analyzer and dispatchers providers are never asked.
   */
  @Override
  public ViewModel get() {
    return provideCroppingViewModel(module, baseViewModelProvider.get(), configurationProvider.get(), documentScannerFactoryProvider.get(), documentQualityAnalyzerFactoryProvider.get(), dispatchersProviderProvider.get());
  }

  public static CroppingModule_ProvideCroppingViewModelFactory create(CroppingModule module, Provider<CroppingHostViewModel> baseViewModelProvider, Provider<CroppingConfiguration> configurationProvider, Provider<IDocumentScannerFactory> documentScannerFactoryProvider, Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider) {
    return new CroppingModule_ProvideCroppingViewModelFactory(module, baseViewModelProvider, configurationProvider, documentScannerFactoryProvider, documentQualityAnalyzerFactoryProvider, dispatchersProviderProvider);
  }

  /**
   * Lets a caller with resolved values skip the providers. Preconditions.checkNotNullFromProvides
   * fails fast when the module returns null.
   */
  public static ViewModel provideCroppingViewModel(CroppingModule instance, CroppingHostViewModel baseViewModel, CroppingConfiguration configuration, IDocumentScannerFactory documentScannerFactory, IDocumentQualityAnalyzerFactory documentQualityAnalyzerFactory, IDispatchersProvider dispatchersProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provideCroppingViewModel(baseViewModel, configuration, documentScannerFactory, documentQualityAnalyzerFactory, dispatchersProvider));
  }
}
