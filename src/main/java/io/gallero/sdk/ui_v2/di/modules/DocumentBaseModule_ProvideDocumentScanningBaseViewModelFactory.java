/*
 * Builds a ViewModel through DocumentBaseModule.provideDocumentScanningBaseViewModel, feeding it
 * eight dependencies taken from providers. The constructor, or the equivalent static create, only
 * stores the module and the providers. Each call to get resolves all eight providers afresh and
 * passes the values to the static helper. That helper calls the module method of the same name and
 * rejects a null result, so a caller that already holds the dependencies can use it directly
 * without any providers.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import androidx.lifecycle.ViewModel;
import io.gallero.sdk.docprocessing.DocumentApi;
import io.gallero.sdk.docprocessing.DocumentRepository;
import io.gallero.sdk.persistence.document.DocumentStorage;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.PageFileStorage;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;

public final class DocumentBaseModule_ProvideDocumentScanningBaseViewModelFactory implements Factory<ViewModel> {
  /**
   * Module instance whose provideDocumentScanningBaseViewModel method does the actual
   * construction; get and the static helper only forward to it.
   */
  private final DocumentBaseModule module;

  private final Provider<DocumentScanningFlow> configurationProvider;

  private final Provider<DocumentNativeConfiguration> nativeConfigurationProvider;

  private final Provider<IDispatchersProvider> dispatchersProviderProvider;

  private final Provider<DocumentStorage> documentStorageProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  private final Provider<FileIOProcessor> fileIOProcessorProvider;

  private final Provider<DocumentApi> documentApiProvider;

  private final Provider<DocumentRepository> documentRepositoryProvider;

  /**
   * The providers are stored, not called, so nothing is resolved until get runs; create takes the
   * same arguments in the same order.
   */
  public DocumentBaseModule_ProvideDocumentScanningBaseViewModelFactory(DocumentBaseModule module, Provider<DocumentScanningFlow> configurationProvider, Provider<DocumentNativeConfiguration> nativeConfigurationProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<DocumentStorage> documentStorageProvider, Provider<PageFileStorage> pageFileStorageProvider, Provider<FileIOProcessor> fileIOProcessorProvider, Provider<DocumentApi> documentApiProvider, Provider<DocumentRepository> documentRepositoryProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.nativeConfigurationProvider = nativeConfigurationProvider;
    this.dispatchersProviderProvider = dispatchersProviderProvider;
    this.documentStorageProvider = documentStorageProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
    this.documentApiProvider = documentApiProvider;
    this.documentRepositoryProvider = documentRepositoryProvider;
  }

  @Override
  public ViewModel get() {
    // Java evaluates these arguments left to right, so the providers are asked in declaration
    // order, from configuration to repository; if one throws, the later ones are not called. No
    // result is cached here, so whether repeated calls share an instance depends on the providers
    // and the module.
    return provideDocumentScanningBaseViewModel(module, configurationProvider.get(), nativeConfigurationProvider.get(), dispatchersProviderProvider.get(), documentStorageProvider.get(), pageFileStorageProvider.get(), fileIOProcessorProvider.get(), documentApiProvider.get(), documentRepositoryProvider.get());
  }

  /**
   * Same as calling the constructor; it lets wiring code build the factory through a static call.
   */
  public static DocumentBaseModule_ProvideDocumentScanningBaseViewModelFactory create(DocumentBaseModule module, Provider<DocumentScanningFlow> configurationProvider, Provider<DocumentNativeConfiguration> nativeConfigurationProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<DocumentStorage> documentStorageProvider, Provider<PageFileStorage> pageFileStorageProvider, Provider<FileIOProcessor> fileIOProcessorProvider, Provider<DocumentApi> documentApiProvider, Provider<DocumentRepository> documentRepositoryProvider) {
    return new DocumentBaseModule_ProvideDocumentScanningBaseViewModelFactory(module, configurationProvider, nativeConfigurationProvider, dispatchersProviderProvider, documentStorageProvider, pageFileStorageProvider, fileIOProcessorProvider, documentApiProvider, documentRepositoryProvider);
  }

  public static ViewModel provideDocumentScanningBaseViewModel(DocumentBaseModule instance, DocumentScanningFlow configuration, DocumentNativeConfiguration nativeConfiguration, IDispatchersProvider dispatchersProvider, DocumentStorage documentStorage, PageFileStorage pageFileStorage, FileIOProcessor fileIOProcessor, DocumentApi documentApi, DocumentRepository documentRepository) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so a
    // null ViewModel does not reach the caller; a non-null result is returned unchanged.
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentScanningBaseViewModel(configuration, nativeConfiguration, dispatchersProvider, documentStorage, pageFileStorage, fileIOProcessor, documentApi, documentRepository));
  }
}
