/*
 * Builds the object graph for the document scanning host screen and for loading GalleroImageUri
 * images. The Builder requires DocumentBaseModule and SDKUIComponent and creates the view model
 * factory, image fetcher factory and dispatchers modules when they are absent.
 * DocumentBaseComponentImpl sets up its providers once in initialize(): the scanning flow and
 * native configuration are cached per component, while storage, file IO, API and repository
 * objects are fetched from SDKUIComponent on each get(). The two inject methods then fill a
 * ViewModelInjector with a factory for DocumentScannerHostViewModel, and a
 * GalleroImageFetcherFactoryInjector with a fetcher factory built on the parent's file IO
 * processor.
 */
package io.gallero.sdk.ui_v2.di.components;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import coil.fetch.Fetcher;

import com.google.common.collect.ImmutableMap;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.docprocessing.DocumentApi;
import io.gallero.sdk.docprocessing.DocumentRepository;
import io.gallero.sdk.persistence.document.DocumentStorage;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.PageFileStorage;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.utils.GalleroImageFetcherFactoryInjector;
import io.gallero.sdk.ui_v2.common.utils.GalleroImageFetcherFactoryInjector_MembersInjector;
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentBaseModule;
import io.gallero.sdk.ui_v2.di.modules.DocumentBaseModule_ProvideDocumentScanningBaseViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentBaseModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentBaseModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.ImageFetcherFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ImageFetcherFactoryModule_BindImageFetcherFactoryFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;

import java.util.Map;

/**
 * Not instantiable; callers start from builder() and receive a DocumentBaseComponent backed by the
 * private implementation below.
 */
public final class DaggerDocumentBaseComponent {
  private DaggerDocumentBaseComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each setter fails fast with NullPointerException on null. Leaving a setter uncalled is what
   * lets build() apply a default or report the missing requirement.
   */
  public static final class Builder {
    private DocumentBaseModule documentBaseModule;

    private SDKUIComponent sDKUIComponent;

    private ViewModelFactoryModule viewModelFactoryModule;

    private ImageFetcherFactoryModule imageFetcherFactoryModule;

    private DispatchersModule dispatchersModule;

    private Builder() {
    }

    public Builder documentBaseModule(DocumentBaseModule documentBaseModule) {
      this.documentBaseModule = Preconditions.checkNotNull(documentBaseModule);
      return this;
    }

    public Builder viewModelFactoryModule(ViewModelFactoryModule viewModelFactoryModule) {
      this.viewModelFactoryModule = Preconditions.checkNotNull(viewModelFactoryModule);
      return this;
    }

    public Builder imageFetcherFactoryModule(ImageFetcherFactoryModule imageFetcherFactoryModule) {
      this.imageFetcherFactoryModule = Preconditions.checkNotNull(imageFetcherFactoryModule);
      return this;
    }

    public Builder dispatchersModule(DispatchersModule dispatchersModule) {
      this.dispatchersModule = Preconditions.checkNotNull(dispatchersModule);
      return this;
    }

    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    /**
     * DocumentBaseModule is checked first and SDKUIComponent last, and either raises
     * IllegalStateException when unset. The three other modules fall back to new default
     * instances, which are stored in the builder, so a second build() reuses them.
     */
    public DocumentBaseComponent build() {
      Preconditions.checkBuilderRequirement(documentBaseModule, DocumentBaseModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (imageFetcherFactoryModule == null) {
        this.imageFetcherFactoryModule = new ImageFetcherFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new DocumentBaseComponentImpl(documentBaseModule, viewModelFactoryModule, imageFetcherFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  private static final class DocumentBaseComponentImpl implements DocumentBaseComponent {
    /**
     * DoubleCheck keeps the first value, so all host view models created by one component share
     * one scanning flow; the native configuration below is cached the same way.
     */
    Provider<DocumentScanningFlow> provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider;

    Provider<DocumentNativeConfiguration> provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    /**
     * These five are thin wrappers over SDKUIComponent accessors; they are set in initialize() and
     * read only by the host view model factory.
     */
    Provider<DocumentStorage> documentStorageProvider;

    Provider<PageFileStorage> pageFileStorageProvider;

    Provider<FileIOProcessor> fileIOProcessorProvider;

    Provider<DocumentApi> documentApiProvider;

    Provider<DocumentRepository> documentRepositoryProvider;

    /**
     * Registered under DocumentScannerHostViewModel.class in the map below; not wrapped in
     * DoubleCheck.
     */
    Provider<ViewModel> provideDocumentScanningBaseViewModelProvider;

    private final DocumentBaseComponentImpl documentBaseComponentImpl = this;

    /**
     * Kept as a field, unlike in the cropping component, because fetcherFactoryOfGalleroImageUri()
     * reads fileIOProcessor() from it on each call after construction.
     */
    private final SDKUIComponent sDKUIComponent;

    /**
     * Both modules are kept for methods that run on each inject call; DispatchersModule and
     * DocumentBaseModule are used only in initialize() and are not retained.
     */
    private final ViewModelFactoryModule viewModelFactoryModule;

    private final ImageFetcherFactoryModule imageFetcherFactoryModule;

    DocumentBaseComponentImpl(DocumentBaseModule documentBaseModule,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        ImageFetcherFactoryModule imageFetcherFactoryModuleParam,
        DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.sDKUIComponent = sDKUIComponentParam;
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      this.imageFetcherFactoryModule = imageFetcherFactoryModuleParam;
      initialize(documentBaseModule, viewModelFactoryModuleParam, imageFetcherFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    /**
     * The fetcher factory is obtained at the moment of injection, so every later inject call
     * obtains and hands over its own.
     */
    private GalleroImageFetcherFactoryInjector injectGalleroImageFetcherFactoryInjector(
        GalleroImageFetcherFactoryInjector instance) {
      GalleroImageFetcherFactoryInjector_MembersInjector.injectImageFetcherFactory(instance, fetcherFactoryOfGalleroImageUri());
      return instance;
    }

    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    /**
     * Only DocumentScannerHostViewModel has an entry. The map is rebuilt on each call and holds
     * the same provider each time.
     */
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(DocumentScannerHostViewModel.class, provideDocumentScanningBaseViewModelProvider);
    }

    /**
     * No result is stored; each ViewModelInjector injection runs the binding again with a freshly
     * built map.
     */
    ViewModelProvider.Factory viewModelProviderFactory() {
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    /**
     * The file IO processor is read from SDKUIComponent when this runs, not at construction, and a
     * null result stops with NullPointerException before the binding is called.
     */
    Fetcher.Factory<GalleroImageUri> fetcherFactoryOfGalleroImageUri() {
      return ImageFetcherFactoryModule_BindImageFetcherFactoryFactory.bindImageFetcherFactory(imageFetcherFactoryModule, Preconditions.checkNotNullFromComponent(sDKUIComponent.fileIOProcessor()));
    }

    @SuppressWarnings("unchecked")
    private void initialize(final DocumentBaseModule documentBaseModule,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final ImageFetcherFactoryModule imageFetcherFactoryModuleParam,
        final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // The cached scanning flow and configuration come first and the host view model factory
      // comes last, since that factory takes every provider field assigned before it; moving it up
      // would pass null providers.
      this.provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(DocumentBaseModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory.create(documentBaseModule));
      this.provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(DocumentBaseModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory.create(documentBaseModule));
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.documentStorageProvider = new DocumentStorageProvider(sDKUIComponentParam);
      this.pageFileStorageProvider = new PageFileStorageProvider(sDKUIComponentParam);
      this.fileIOProcessorProvider = new FileIOProcessorProvider(sDKUIComponentParam);
      this.documentApiProvider = new DocumentApiProvider(sDKUIComponentParam);
      this.documentRepositoryProvider = new DocumentRepositoryProvider(sDKUIComponentParam);
      // Takes the module plus all eight providers. Only the first two cache their values; the rest
      // give whatever the dispatchers module or parent component returns on each request.
      this.provideDocumentScanningBaseViewModelProvider = DocumentBaseModule_ProvideDocumentScanningBaseViewModelFactory.create(documentBaseModule, provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider, provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider, provideBarcodeCameraViewModelProvider, documentStorageProvider, pageFileStorageProvider, fileIOProcessorProvider, documentApiProvider, documentRepositoryProvider);
    }

    /**
     * Supplies the host view model factory. The second inject overload, for image fetcher
     * injectors, is chosen by the argument's static type.
     */
    @Override
    public void inject(ViewModelInjector component) {
      injectViewModelInjector(component);
    }

    @Override
    public void inject(GalleroImageFetcherFactoryInjector galleroImageFetcherFactoryInjector) {
      injectGalleroImageFetcherFactoryInjector(galleroImageFetcherFactoryInjector);
    }

    /**
     * Same shape as the four provider classes after it: each holds only the parent component and
     * asks it again on every get(), so any reuse of the result depends on the parent.
     */
    private static final class FileIOProcessorProvider implements Provider<FileIOProcessor> {
      private final SDKUIComponent sDKUIComponent;

      FileIOProcessorProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public FileIOProcessor get() {
        // Same null check as fetcherFactoryOfGalleroImageUri(), which calls this accessor directly
        // rather than going through this provider.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.fileIOProcessor());
      }
    }

    private static final class PageFileStorageProvider implements Provider<PageFileStorage> {
      private final SDKUIComponent sDKUIComponent;

      PageFileStorageProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public PageFileStorage get() {
        // A null page file storage from the parent fails here, when the host view model is
        // created, not when the component is built.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.pageFileStorage());
      }
    }

    private static final class DocumentRepositoryProvider implements Provider<DocumentRepository> {
      private final SDKUIComponent sDKUIComponent;

      DocumentRepositoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public DocumentRepository get() {
        // Resolved on each call; this component keeps no repository of its own.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentRepository());
      }
    }

    private static final class DocumentApiProvider implements Provider<DocumentApi> {
      private final SDKUIComponent sDKUIComponent;

      DocumentApiProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public DocumentApi get() {
        // Nothing is cached in this wrapper, so each host view model creation calls documentApi()
        // on the parent again.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentApi());
      }
    }

    private static final class DocumentStorageProvider implements Provider<DocumentStorage> {
      private final SDKUIComponent sDKUIComponent;

      DocumentStorageProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public DocumentStorage get() {
        // Throws NullPointerException, with a message about a null returned from a component
        // method, when documentStorage() yields null.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentStorage());
      }
    }
  }
}
