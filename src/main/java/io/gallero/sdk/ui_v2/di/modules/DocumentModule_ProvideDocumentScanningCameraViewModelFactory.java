/*
 * Builds a ViewModel through DocumentModule.provideDocumentScanningCameraViewModel from seven
 * dependencies. They are the DocumentScannerHostViewModel, the DocumentScanningFlow configuration,
 * scanner and quality analyzer factories, a dispatchers provider, an analytics tracker and an
 * Android Context. The providers are stored by the constructor or create and only called inside
 * get. Each get collects fresh values and passes them to the static helper, which delegates to the
 * module and rejects a null ViewModel.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import android.content.Context;
import androidx.lifecycle.ViewModel;
import io.gallero.sdk.analytics.IGalleroAnalyticsTracker;
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;

public final class DocumentModule_ProvideDocumentScanningCameraViewModelFactory implements Factory<ViewModel> {
  /**
   * Module instance whose method builds the ViewModel; every get goes through it via the static
   * helper.
   */
  private final DocumentModule module;

  /**
   * Supplies the DocumentScannerHostViewModel the module receives as baseViewModel, a dependency
   * and not the ViewModel returned here.
   */
  private final Provider<DocumentScannerHostViewModel> baseViewModelProvider;

  private final Provider<DocumentScanningFlow> configurationProvider;

  private final Provider<IDocumentScannerFactory> documentScannerFactoryProvider;

  private final Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProviderProvider;

  private final Provider<IGalleroAnalyticsTracker> analyticsTrackerProvider;

  /**
   * Supplies the Context passed to the module as the last argument.
   */
  private final Provider<Context> contextProvider;

  public DocumentModule_ProvideDocumentScanningCameraViewModelFactory(DocumentModule module, Provider<DocumentScannerHostViewModel> baseViewModelProvider, Provider<DocumentScanningFlow> configurationProvider, Provider<IDocumentScannerFactory> documentScannerFactoryProvider, Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<IGalleroAnalyticsTracker> analyticsTrackerProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.baseViewModelProvider = baseViewModelProvider;
    this.configurationProvider = configurationProvider;
    this.documentScannerFactoryProvider = documentScannerFactoryProvider;
    this.documentQualityAnalyzerFactoryProvider = documentQualityAnalyzerFactoryProvider;
    this.dispatchersProviderProvider = dispatchersProviderProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ViewModel get() {
    // Providers run left to right in argument order, from the host ViewModel to the Context; an
    // exception from one means the later ones are not asked. No value is kept between calls in
    // this class.
    return provideDocumentScanningCameraViewModel(module, baseViewModelProvider.get(), configurationProvider.get(), documentScannerFactoryProvider.get(), documentQualityAnalyzerFactoryProvider.get(), dispatchersProviderProvider.get(), analyticsTrackerProvider.get(), contextProvider.get());
  }

  /**
   * Equivalent to the constructor, with the same eight arguments in the same order.
   */
  public static DocumentModule_ProvideDocumentScanningCameraViewModelFactory create(DocumentModule module, Provider<DocumentScannerHostViewModel> baseViewModelProvider, Provider<DocumentScanningFlow> configurationProvider, Provider<IDocumentScannerFactory> documentScannerFactoryProvider, Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<IGalleroAnalyticsTracker> analyticsTrackerProvider, Provider<Context> contextProvider) {
    return new DocumentModule_ProvideDocumentScanningCameraViewModelFactory(module, baseViewModelProvider, configurationProvider, documentScannerFactoryProvider, documentQualityAnalyzerFactoryProvider, dispatchersProviderProvider, analyticsTrackerProvider, contextProvider);
  }

  public static ViewModel provideDocumentScanningCameraViewModel(DocumentModule instance, DocumentScannerHostViewModel baseViewModel, DocumentScanningFlow configuration, IDocumentScannerFactory documentScannerFactory, IDocumentQualityAnalyzerFactory documentQualityAnalyzerFactory, IDispatchersProvider dispatchersProvider, IGalleroAnalyticsTracker analyticsTracker, Context context) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null; a
    // non-null ViewModel passes through unchanged.
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentScanningCameraViewModel(baseViewModel, configuration, documentScannerFactory, documentQualityAnalyzerFactory, dispatchersProvider, analyticsTracker, context));
  }
}
