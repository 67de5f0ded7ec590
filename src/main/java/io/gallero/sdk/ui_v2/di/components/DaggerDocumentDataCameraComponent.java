/*
 * Assembles the dependency graph for the document data extractor screen. The Builder collects a
 * DocumentDataModule, an SDKUIComponent and optionally a ViewModelFactoryModule and a
 * DispatchersModule, and build() passes them to DocumentDataCameraComponentImpl. Its initialize
 * memoizes the screen and native configurations with DoubleCheck and adapts the extractor factory
 * and Context from SDKUIComponent. It then feeds these, plus a dispatchers provider, into one view
 * model factory. inject places a ViewModelProvider.Factory, backed by a single-entry map, on a
 * ViewModelInjector.
 */
package io.gallero.sdk.ui_v2.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentDataModule;
import io.gallero.sdk.ui_v2.di.modules.DocumentDataModule_ProvideDataExtractorViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentDataModule_ProvideExtractorConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentDataModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration;
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration;
import io.gallero.sdk.ui_v2.documentdata.screen.BaseDocumentDataExtractorViewModel;

import java.util.Map;

public final class DaggerDocumentDataCameraComponent {
  private DaggerDocumentDataCameraComponent() {
  }

  /**
   * Each call returns a fresh Builder with no modules set.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Providers built in the constructor live as long as this instance, so both configuration
   * objects are shared by every view model factory it hands out.
   */
  private static final class DocumentDataCameraComponentImpl implements DocumentDataCameraComponent {
    /**
     * Kept because viewModelProviderFactory needs the module each time it builds a factory.
     */
    private final ViewModelFactoryModule viewModelFactoryModule;

    private final DocumentDataCameraComponentImpl documentDataCameraComponentImpl = this;

    /**
     * Memoized: created on the first get() and reused afterwards, within this component only.
     */
    Provider<DocumentDataExtractorScreenConfiguration> provideExtractorConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<DocumentDataExtractorNativeConfiguration> provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<IDocumentDataExtractorFactory> documentDataExtractorFactoryProvider;

    /**
     * Not memoized. It supplies the IDispatchersProvider for the extractor view model.
     */
    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    Provider<Context> provideContextProvider;

    Provider<ViewModel> provideDataExtractorViewModelProvider;

    DocumentDataCameraComponentImpl(DocumentDataModule documentDataModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      initialize(documentDataModuleParam, viewModelFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      // Only BaseDocumentDataExtractorViewModel is mapped. Serving another view model from this
      // component would need a new provider field, wiring in initialize and a key here. The raw
      // cast lets the Provider<ViewModel> field fit the declared value type.
      return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(BaseDocumentDataExtractorViewModel.class, (javax.inject.Provider) provideDataExtractorViewModelProvider);
    }

    ViewModelProvider.Factory viewModelProviderFactory() {
      // Returns a new ViewModelProvider.Factory on every call, built from the single-entry map.
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    /**
     * The extractor view model factory is created last because create receives the current values
     * of the five provider fields. Created any earlier, it would receive null for the ones not yet
     * assigned.
     */
    private void initialize(final DocumentDataModule documentDataModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // DoubleCheck makes the configuration a lazily created, thread-safe single instance per
      // component.
      this.provideExtractorConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(DocumentDataModule_ProvideExtractorConfiguration$rtu_ui_v2_bundle_releaseFactory.create(documentDataModuleParam));
      this.provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(DocumentDataModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory.create(documentDataModuleParam));
      // These adapters do not cache, so each get() asks SDKUIComponent again.
      this.documentDataExtractorFactoryProvider = new DocumentDataExtractorFactoryProvider(sDKUIComponentParam);
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.provideContextProvider = new ProvideContextProvider(sDKUIComponentParam);
      this.provideDataExtractorViewModelProvider = DocumentDataModule_ProvideDataExtractorViewModelFactory.create(documentDataModuleParam, provideExtractorConfiguration$rtu_ui_v2_bundle_releaseProvider, provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider, documentDataExtractorFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
    }

    @Override
    public void inject(ViewModelInjector component) {
      injectViewModelInjector(component);
    }

    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      // Each inject builds a fresh map and factory, while the memoized configurations stay shared
      // across injections.
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    /**
     * Forwards get() to SDKUIComponent and throws NullPointerException through
     * checkNotNullFromComponent if the parent returns null.
     */
    private static final class DocumentDataExtractorFactoryProvider implements Provider<IDocumentDataExtractorFactory> {
      private final SDKUIComponent sDKUIComponent;

      DocumentDataExtractorFactoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public IDocumentDataExtractorFactory get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentDataExtractorFactory());
      }
    }

    /**
     * Asks SDKUIComponent for the Context on every get(). Nothing here keeps the Context between
     * requests, and a null result fails the same way as in the extractor adapter.
     */
    private static final class ProvideContextProvider implements Provider<Context> {
      private final SDKUIComponent sDKUIComponent;

      ProvideContextProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public Context get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext());
      }
    }
  }

  /**
   * This class should be used to create a {@link DocumentDataCameraComponent} instance.
   * A {@link DocumentDataModule} and a {@link SDKUIComponent} must be set; a
   * {@link ViewModelFactoryModule} and a {@link DispatchersModule} are created if not set.
   */
  public static final class Builder {
    /**
     * Required. build() throws IllegalStateException if it is still null.
     */
    private DocumentDataModule documentDataModule;

    /**
     * Optional. If unset, build() creates a default and keeps it here, so repeated build() calls
     * reuse that module.
     */
    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Sets the instance of the {@link DocumentDataModule} in the
     * {@link Builder} object.
     *
     * @param documentDataModule - the DocumentDataModule instance to be set
     * @return Builder object this method is called on
     */
    public Builder documentDataModule(DocumentDataModule documentDataModule) {
      // Null is rejected with NullPointerException. Setting the module twice keeps the last value.
      this.documentDataModule = Preconditions.checkNotNull(documentDataModule);
      return this;
    }

    /**
     * Sets the instance of the {@link ViewModelFactoryModule} in the
     * {@link Builder} object.
     *
     * @param viewModelFactoryModule - the ViewModelFactoryModule instance to be set
     * @return Builder object this method is called on
     */
    public Builder viewModelFactoryModule(ViewModelFactoryModule viewModelFactoryModule) {
      this.viewModelFactoryModule = Preconditions.checkNotNull(viewModelFactoryModule);
      return this;
    }

    /**
     * Sets the instance of the {@link DispatchersModule} in the
     * {@link Builder} object.
     *
     * @param dispatchersModule - the DispatchersModule instance to be set
     * @return Builder object this method is called on
     */
    public Builder dispatchersModule(DispatchersModule dispatchersModule) {
      this.dispatchersModule = Preconditions.checkNotNull(dispatchersModule);
      return this;
    }

    /**
     * Sets the instance of the {@link SDKUIComponent} in the
     * {@link Builder} object.
     *
     * @param sDKUIComponent - the SDKUIComponent instance to be set
     * @return Builder object this method is called on
     */
    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    /**
     * Creates an instance of the {@link DocumentDataCameraComponent} based on
     * the current {@link Builder} object configuration.
     *
     * @return created DocumentDataCameraComponent instance
     */
    public DocumentDataCameraComponent build() {
      // The data module is checked first and sDKUIComponent only after the defaults are filled in,
      // so with both missing the exception names DocumentDataModule.
      Preconditions.checkBuilderRequirement(documentDataModule, DocumentDataModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      // Every build() yields a new component with its own memoized configuration providers.
      return new DocumentDataCameraComponentImpl(documentDataModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }
}
