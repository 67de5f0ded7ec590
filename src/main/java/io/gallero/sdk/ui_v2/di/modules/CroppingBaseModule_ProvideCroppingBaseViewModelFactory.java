/*
 * Produces the cropping base view model as a Dagger Factory<ViewModel> from seven dependencies:
 * cropping configuration, dispatchers, document storage, document API, document repository, page
 * file storage and file I/O processor. The constructor, or create(), stores the module and the
 * seven providers. get() resolves each provider in that order and passes the results to the static
 * method. That method calls CroppingBaseModule.provideCroppingBaseViewModel and rejects a null
 * return. Nothing is cached, so each get() asks the module again.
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
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration;

/**
 * Unlike the one-provider configuration factories, this factory needs every provider in the
 * constructor, and the constructor checks none of them. A null provider only surfaces as a
 * NullPointerException at the first get().
 */
public final class CroppingBaseModule_ProvideCroppingBaseViewModelFactory implements Factory<ViewModel> {
  private final CroppingBaseModule module;

  private final Provider<CroppingConfiguration> configurationProvider;

  private final Provider<IDispatchersProvider> dispatchersProviderProvider;

  private final Provider<DocumentStorage> documentStorageProvider;

  private final Provider<DocumentApi> documentApiProvider;

  private final Provider<DocumentRepository> documentRepositoryProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  private final Provider<FileIOProcessor> fileIOProcessorProvider;

  /**
   * The parameter order here must match create() and the order in which get() reads the fields;
   * two providers of the same type swapped in a call would still compile.
   */
  public CroppingBaseModule_ProvideCroppingBaseViewModelFactory(CroppingBaseModule module, Provider<CroppingConfiguration> configurationProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<DocumentStorage> documentStorageProvider, Provider<DocumentApi> documentApiProvider, Provider<DocumentRepository> documentRepositoryProvider, Provider<PageFileStorage> pageFileStorageProvider, Provider<FileIOProcessor> fileIOProcessorProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.dispatchersProviderProvider = dispatchersProviderProvider;
    this.documentStorageProvider = documentStorageProvider;
    this.documentApiProvider = documentApiProvider;
    this.documentRepositoryProvider = documentRepositoryProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
  }

  /**
   * The seven providers are resolved left to right. If document storage throws, for example, the
   * document API, repository, page storage and file I/O providers are never asked, and the module
   * is not called.
   */
  @Override
  public ViewModel get() {
    return provideCroppingBaseViewModel(module, configurationProvider.get(), dispatchersProviderProvider.get(), documentStorageProvider.get(), documentApiProvider.get(), documentRepositoryProvider.get(), pageFileStorageProvider.get(), fileIOProcessorProvider.get());
  }

  public static CroppingBaseModule_ProvideCroppingBaseViewModelFactory create(CroppingBaseModule module, Provider<CroppingConfiguration> configurationProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<DocumentStorage> documentStorageProvider, Provider<DocumentApi> documentApiProvider, Provider<DocumentRepository> documentRepositoryProvider, Provider<PageFileStorage> pageFileStorageProvider, Provider<FileIOProcessor> fileIOProcessorProvider) {
    return new CroppingBaseModule_ProvideCroppingBaseViewModelFactory(module, configurationProvider, dispatchersProviderProvider, documentStorageProvider, documentApiProvider, documentRepositoryProvider, pageFileStorageProvider, fileIOProcessorProvider);
  }

  /**
   * Direct entry for callers with all seven values already resolved. A null from the module
   * becomes a NullPointerException through Preconditions.checkNotNullFromProvides.
   */
  public static ViewModel provideCroppingBaseViewModel(CroppingBaseModule instance, CroppingConfiguration configuration, IDispatchersProvider dispatchersProvider, DocumentStorage documentStorage, DocumentApi documentApi, DocumentRepository documentRepository, PageFileStorage pageFileStorage, FileIOProcessor fileIOProcessor) {
    return Preconditions.checkNotNullFromProvides(instance.provideCroppingBaseViewModel(configuration, dispatchersProvider, documentStorage, documentApi, documentRepository, pageFileStorage, fileIOProcessor));
  }
}
