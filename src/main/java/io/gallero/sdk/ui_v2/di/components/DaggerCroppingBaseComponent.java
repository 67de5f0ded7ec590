/*
 * Assembles the object graph for the cropping screen from a required CroppingBaseModule and parent
 * SDKUIComponent, plus optional view model factory, image fetcher and dispatcher modules. The
 * built component performs two independent injections. A ViewModelInjector receives a
 * ViewModelProvider.Factory whose single entry maps CroppingHostViewModel to a provider. A
 * GalleroImageFetcherFactoryInjector receives a Coil Fetcher.Factory for GalleroImageUri built
 * around the parent's FileIOProcessor. The view model provider combines a cropping configuration
 * cached per component, a dispatchers provider, and five document and storage services looked up
 * from the parent each time a view model is made. All providers are wired once in the constructor,
 * before any inject call can run.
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
import io.gallero.sdk.ui_v2.di.modules.CroppingBaseModule;
import io.gallero.sdk.ui_v2.di.modules.CroppingBaseModule_ProvideCroppingBaseViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.CroppingBaseModule_ProvideCroppingConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ImageFetcherFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ImageFetcherFactoryModule_BindImageFetcherFactoryFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration;
import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel;

import java.util.Map;

/**
 * Cannot be instantiated; builder() is the only way to obtain a CroppingBaseComponent, and each
 * call starts from an empty Builder.
 */
public final class DaggerCroppingBaseComponent {
  private DaggerCroppingBaseComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Setters overwrite earlier values, return this for chaining, and throw a NullPointerException
   * right away on a null argument.
   */
  public static final class Builder {
    private CroppingBaseModule croppingBaseModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private ImageFetcherFactoryModule imageFetcherFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder croppingBaseModule(CroppingBaseModule croppingBaseModule) {
      this.croppingBaseModule = Preconditions.checkNotNull(croppingBaseModule);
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
     * CroppingBaseModule and SDKUIComponent must have been set, or build() throws. The view model
     * factory, image fetcher factory and dispatchers modules fall back to new default instances.
     * For example, builder().croppingBaseModule(m).sDKUIComponent(c).build() succeeds with three
     * default modules, while leaving out c fails at the check below.
     */
    public CroppingBaseComponent build() {
      Preconditions.checkBuilderRequirement(croppingBaseModule, CroppingBaseModule.class);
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
      return new CroppingBaseComponentImpl(croppingBaseModule, viewModelFactoryModule, imageFetcherFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  /**
   * Provider fields are assigned once in initialize and only read afterwards. The three plain
   * module and parent fields are kept for the factory methods that run at injection time.
   */
  private static final class CroppingBaseComponentImpl implements CroppingBaseComponent {
    private final CroppingBaseComponentImpl croppingBaseComponentImpl = this;

    /**
     * DoubleCheck memoizes this provider. The module computes the cropping configuration at most
     * once per component, and every view model created by this component shares that instance.
     */
    private Provider<CroppingConfiguration> provideCroppingConfiguration$rtu_ui_v2_bundle_releaseProvider;

    /**
     * Holds the IDispatchersProvider source. It is unscoped, so every view model creation calls
     * the DispatchersModule method again.
     */
    private Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    /**
     * This field and the next four delegate to the parent component without caching, so each view
     * model creation repeats all five lookups.
     */
    private Provider<DocumentStorage> documentStorageProvider;

    private Provider<DocumentApi> documentApiProvider;

    private Provider<DocumentRepository> documentRepositoryProvider;

    private Provider<PageFileStorage> pageFileStorageProvider;

    private Provider<FileIOProcessor> fileIOProcessorProvider;

    /**
     * Unscoped: each get() constructs a new view model from the current results of its seven input
     * providers.
     */
    private Provider<ViewModel> provideCroppingBaseViewModelProvider;

    private ViewModelFactoryModule viewModelFactoryModule;

    private ImageFetcherFactoryModule imageFetcherFactoryModule;

    /**
     * Kept because fetcherFactoryOfGalleroImageUri reads the FileIOProcessor straight from the
     * parent at each fetcher injection, rather than going through fileIOProcessorProvider.
     */
    private SDKUIComponent sDKUIComponent;

    CroppingBaseComponentImpl(CroppingBaseModule croppingBaseModuleParam, ViewModelFactoryModule viewModelFactoryModuleParam, ImageFetcherFactoryModule imageFetcherFactoryModuleParam, DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {

      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      this.imageFetcherFactoryModule = imageFetcherFactoryModuleParam;
      this.sDKUIComponent = sDKUIComponentParam;
      initialize(croppingBaseModuleParam, viewModelFactoryModuleParam, imageFetcherFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    @SuppressWarnings("unchecked")
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      // Builds a new one-entry map on every call, keyed by CroppingHostViewModel.class. The raw
      // Provider cast makes the field fit the javax.inject.Provider value type, hence the
      // unchecked suppression. Any other view model class has no entry here.
      return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(CroppingHostViewModel.class, (Provider) provideCroppingBaseViewModelProvider);
    }

    ViewModelProvider.Factory viewModelProviderFactory() {
      // Each call pairs the module with a freshly built map, so every ViewModelInjector gets its
      // own factory instance. The cached configuration behind that factory remains shared across
      // all of them.
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    Fetcher.Factory<GalleroImageUri> fetcherFactoryOfGalleroImageUri() {
      // Creates a new fetcher factory on each call. A null FileIOProcessor from the parent fails
      // here with a NullPointerException before the module ever receives it.
      return ImageFetcherFactoryModule_BindImageFetcherFactoryFactory.bindImageFetcherFactory(imageFetcherFactoryModule, Preconditions.checkNotNullFromComponent(sDKUIComponent.fileIOProcessor()));
    }

    @SuppressWarnings("unchecked")
    private void initialize(final CroppingBaseModule croppingBaseModuleParam, final ViewModelFactoryModule viewModelFactoryModuleParam, final ImageFetcherFactoryModule imageFetcherFactoryModuleParam, final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // Order matters: all seven input providers must be assigned before the view model provider
      // is created. That factory receives these field values now, and a provider assigned
      // afterwards would reach it as null.
      this.provideCroppingConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(CroppingBaseModule_ProvideCroppingConfiguration$rtu_ui_v2_bundle_releaseFactory.create(croppingBaseModuleParam));
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.documentStorageProvider = new DocumentStorageProvider(sDKUIComponentParam);
      this.documentApiProvider = new DocumentApiProvider(sDKUIComponentParam);
      this.documentRepositoryProvider = new DocumentRepositoryProvider(sDKUIComponentParam);
      this.pageFileStorageProvider = new PageFileStorageProvider(sDKUIComponentParam);
      this.fileIOProcessorProvider = new FileIOProcessorProvider(sDKUIComponentParam);
      // Only the configuration input is cached. The other six come from unscoped or
      // parent-delegating providers, so two view models share one configuration but obtain their
      // dispatchers and services through separate lookups.
      this.provideCroppingBaseViewModelProvider = CroppingBaseModule_ProvideCroppingBaseViewModelFactory.create(croppingBaseModuleParam, provideCroppingConfiguration$rtu_ui_v2_bundle_releaseProvider, provideBarcodeCameraViewModelProvider, documentStorageProvider, documentApiProvider, documentRepositoryProvider, pageFileStorageProvider, fileIOProcessorProvider);
    }

    @Override
    public void inject(ViewModelInjector component) {
      injectViewModelInjector(component);
    }

    /**
     * Independent of the view model path: this injection uses only imageFetcherFactoryModule and
     * the parent component, never the provider fields.
     */
    @Override
    public void inject(GalleroImageFetcherFactoryInjector galleroImageFetcherFactoryInjector) {
      injectGalleroImageFetcherFactoryInjector(galleroImageFetcherFactoryInjector);
    }

    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      // Assigns a newly built factory to the injector and returns the same instance it was given.
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    private GalleroImageFetcherFactoryInjector injectGalleroImageFetcherFactoryInjector(
        GalleroImageFetcherFactoryInjector instance) {
      // Assigns a newly built fetcher factory through the members injector and returns the same
      // instance.
      GalleroImageFetcherFactoryInjector_MembersInjector.injectImageFetcherFactory(instance, fetcherFactoryOfGalleroImageUri());
      return instance;
    }

    private static final class DocumentApiProvider implements Provider<DocumentApi> {
      private final SDKUIComponent sDKUIComponent;

      DocumentApiProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public DocumentApi get() {
        // Every get() goes back to the parent component. checkNotNullFromComponent throws a
        // NullPointerException if the parent returns null, so the view model never receives a null
        // DocumentApi.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentApi());
      }
    }

    private static final class PageFileStorageProvider implements Provider<PageFileStorage> {
      private final SDKUIComponent sDKUIComponent;

      PageFileStorageProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public PageFileStorage get() {
        // Same on-demand lookup and null check, applied to the parent's PageFileStorage.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.pageFileStorage());
      }
    }

    private static final class FileIOProcessorProvider implements Provider<FileIOProcessor> {
      private final SDKUIComponent sDKUIComponent;

      FileIOProcessorProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public FileIOProcessor get() {
        // Performs the same parent lookup as fetcherFactoryOfGalleroImageUri, but is reached only
        // during view model creation.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.fileIOProcessor());
      }
    }

    private static final class DocumentStorageProvider implements Provider<DocumentStorage> {
      private final SDKUIComponent sDKUIComponent;

      DocumentStorageProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public DocumentStorage get() {
        // Looked up again for every view model. A null DocumentStorage from the parent stops
        // creation with a NullPointerException.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentStorage());
      }
    }

    private static final class DocumentRepositoryProvider implements Provider<DocumentRepository> {
      private final SDKUIComponent sDKUIComponent;

      DocumentRepositoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public DocumentRepository get() {
        // Same delegation for DocumentRepository. Nothing is cached, so whichever instance the
        // parent returns at the time of the call is the one used.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentRepository());
      }
    }
  }
}
