/*
 * Builds a ViewModel through DocumentDataModule.provideDataExtractorViewModel from five
 * dependencies: screen and native configuration, a document data extractor factory, a dispatchers
 * provider and an Android Context. The providers are kept from construction and resolved only
 * inside get. Each call fetches all five again and passes them through the static helper, which
 * delegates to the module and rejects null.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;
import androidx.lifecycle.ViewModel;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration;
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration;
import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class DocumentDataModule_ProvideDataExtractorViewModelFactory implements Factory<ViewModel> {
  /**
   * Receives every call; the static helper uses it as the instance whose method builds the
   * ViewModel.
   */
  private final DocumentDataModule module;

  private final Provider<DocumentDataExtractorScreenConfiguration> configurationProvider;

  private final Provider<DocumentDataExtractorNativeConfiguration> nativeConfigurationProvider;

  /**
   * Despite its name, it supplies an IDocumentDataExtractorFactory, which the module receives as
   * its scannerFactory argument.
   */
  private final Provider<IDocumentDataExtractorFactory> scannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProviderProvider;

  private final Provider<Context> contextProvider;

  public DocumentDataModule_ProvideDataExtractorViewModelFactory(DocumentDataModule module, Provider<DocumentDataExtractorScreenConfiguration> configurationProvider, Provider<DocumentDataExtractorNativeConfiguration> nativeConfigurationProvider, Provider<IDocumentDataExtractorFactory> scannerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.nativeConfigurationProvider = nativeConfigurationProvider;
    this.scannerFactoryProvider = scannerFactoryProvider;
    this.dispatchersProviderProvider = dispatchersProviderProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ViewModel get() {
    // Arguments are evaluated left to right, so the configuration provider runs first and the
    // Context provider last; a failure in one skips the rest. Nothing is cached here between
    // calls.
    return provideDataExtractorViewModel(module, configurationProvider.get(), nativeConfigurationProvider.get(), scannerFactoryProvider.get(), dispatchersProviderProvider.get(), contextProvider.get());
  }

  /**
   * Equivalent to the constructor, taking the same six arguments in the same order.
   */
  public static DocumentDataModule_ProvideDataExtractorViewModelFactory create(DocumentDataModule module, Provider<DocumentDataExtractorScreenConfiguration> configurationProvider, Provider<DocumentDataExtractorNativeConfiguration> nativeConfigurationProvider, Provider<IDocumentDataExtractorFactory> scannerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<Context> contextProvider) {
    return new DocumentDataModule_ProvideDataExtractorViewModelFactory(module, configurationProvider, nativeConfigurationProvider, scannerFactoryProvider, dispatchersProviderProvider, contextProvider);
  }

  public static ViewModel provideDataExtractorViewModel(DocumentDataModule instance, DocumentDataExtractorScreenConfiguration configuration, DocumentDataExtractorNativeConfiguration nativeConfiguration, IDocumentDataExtractorFactory scannerFactory, IDispatchersProvider dispatchersProvider, Context context) {
    // A null from the module makes checkNotNullFromProvides throw NullPointerException; otherwise
    // the ViewModel is returned as it came.
    return Preconditions.checkNotNullFromProvides(instance.provideDataExtractorViewModel(configuration, nativeConfiguration, scannerFactory, dispatchersProvider, context));
  }
}
