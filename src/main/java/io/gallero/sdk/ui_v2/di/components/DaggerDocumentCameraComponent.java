/*
 * Assembles the dependency graph for the document-scanning screens. The Builder collects a
 * DocumentModule, an SDKUIComponent and optionally a ViewModelFactoryModule and a
 * DispatchersModule, and build() passes them to DocumentCameraComponentImpl, whose initialize
 * creates one provider per dependency. The host view model, scanning flow and argument Bundle are
 * memoized with DoubleCheck. Services from SDKUIComponent are fetched again on each request
 * through small adapter providers. When inject receives a ViewModelInjector, the component maps
 * five ViewModel classes to their providers, turns that map into a ViewModelProvider.Factory and
 * stores the factory on the injector.
 */
package io.gallero.sdk.ui_v2.di.components;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.analytics.IGalleroAnalyticsTracker;
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideAcknowledgementViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideArgumentsBundle$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideCroppingViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideDocumentScanningCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideReorderViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DocumentModule_ProvideReviewViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;
import io.gallero.sdk.ui_v2.document.screen.acknowledgement.AcknowledgementViewModel;
import io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraViewModel;
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel;
import io.gallero.sdk.ui_v2.document.screen.reorder.ReorderViewModel;
import io.gallero.sdk.ui_v2.document.screen.review.ReviewViewModel;

import java.util.Map;

public final class DaggerDocumentCameraComponent {
  private DaggerDocumentCameraComponent() {
  }

  /**
   * Each call returns a fresh Builder with no modules set, so separate builders share nothing.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Holds every provider for one component instance. The providers are created once in the
   * constructor and reused by every inject call, so all injectors served by the same component
   * share the memoized host view model, flow and bundle.
   */
  private static final class DocumentCameraComponentImpl implements DocumentCameraComponent {
    /**
     * Kept after construction because viewModelProviderFactory needs the module instance each time
     * it builds a factory.
     */
    private final ViewModelFactoryModule viewModelFactoryModule;

    private final DocumentCameraComponentImpl documentCameraComponentImpl = this;

    /**
     * The provider fields below are assigned once, in initialize, and are read by the factories
     * created there. They hold null until the constructor has run initialize.
     */
    Provider<IGalleroAnalyticsTracker> analyticsTrackerProvider;

    Provider<Context> provideContextProvider;

    Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider;

    Provider<IDocumentScannerFactory> documentScannerFactoryProvider;

    /**
     * Not memoized. It supplies the IDispatchersProvider handed to all five view model factories
     * in initialize.
     */
    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    Provider<DocumentScanningFlow> provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider;

    Provider<ViewModel> provideDocumentScanningCameraViewModelProvider;

    Provider<Bundle> provideArgumentsBundle$rtu_ui_v2_bundle_releaseProvider;

    Provider<ViewModel> provideAcknowledgementViewModelProvider;

    /**
     * Memoized, and passed to all five view model factories. Whenever any of them calls get() on
     * it, they receive one DocumentScannerHostViewModel instance per component.
     */
    Provider<DocumentScannerHostViewModel> provideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseProvider;

    Provider<ViewModel> provideReorderViewModelProvider;

    Provider<ViewModel> provideCroppingViewModelProvider;

    Provider<FileIOProcessor> fileIOProcessorProvider;

    Provider<ViewModel> provideReviewViewModelProvider;

    DocumentCameraComponentImpl(DocumentModule documentModuleParam,
        ViewModelFactoryModule viewModelFactoryModuleParam,
        DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      initialize(documentModuleParam, viewModelFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      // A new map is built on every call, but its values are the long-lived provider fields, so
      // building the map creates no view model. ImmutableMap.of rejects duplicate keys, so each
      // ViewModel class can appear only once. The raw javax.inject.Provider casts let the
      // Provider<ViewModel> fields fit the declared value type.
      return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(DocumentCameraViewModel.class, (javax.inject.Provider) provideDocumentScanningCameraViewModelProvider, AcknowledgementViewModel.class, (javax.inject.Provider) provideAcknowledgementViewModelProvider, ReorderViewModel.class, (javax.inject.Provider) provideReorderViewModelProvider, CroppingViewModel.class, (javax.inject.Provider) provideCroppingViewModelProvider, ReviewViewModel.class, (javax.inject.Provider) provideReviewViewModelProvider);
    }

    ViewModelProvider.Factory viewModelProviderFactory() {
      // Returns a fresh ViewModelProvider.Factory on every call, built by the module from the
      // class-to-provider map.
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    /**
     * Order matters here. Each create call receives the current value of the provider fields it is
     * given, so every provider must be assigned before a later factory uses it. For example,
     * moving the argument Bundle assignment below the acknowledgement factory would pass that
     * factory a null provider.
     */
    private void initialize(final DocumentModule documentModuleParam,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // DoubleCheck creates the host view model on the first get() and returns that same instance
      // afterwards, with thread-safe initialization.
      this.provideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(DocumentModule_ProvideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseFactory.create(documentModuleParam));
      this.provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(DocumentModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory.create(documentModuleParam));
      // The SDKUIComponent adapters do not cache, so each get() asks the parent component again.
      this.documentScannerFactoryProvider = new DocumentScannerFactoryProvider(sDKUIComponentParam);
      this.documentQualityAnalyzerFactoryProvider = new DocumentQualityAnalyzerFactoryProvider(sDKUIComponentParam);
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.analyticsTrackerProvider = new AnalyticsTrackerProvider(sDKUIComponentParam);
      this.provideContextProvider = new ProvideContextProvider(sDKUIComponentParam);
      this.provideDocumentScanningCameraViewModelProvider = DocumentModule_ProvideDocumentScanningCameraViewModelFactory.create(documentModuleParam, provideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseProvider, provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider, documentScannerFactoryProvider, documentQualityAnalyzerFactoryProvider, provideBarcodeCameraViewModelProvider, analyticsTrackerProvider, provideContextProvider);
      // Memoized like the host view model. It is assigned at this point because the
      // acknowledgement, cropping and review factories below take it; the camera factory above
      // does not.
      this.provideArgumentsBundle$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(DocumentModule_ProvideArgumentsBundle$rtu_ui_v2_bundle_releaseFactory.create(documentModuleParam));
      this.provideAcknowledgementViewModelProvider = DocumentModule_ProvideAcknowledgementViewModelFactory.create(documentModuleParam, provideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseProvider, provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider, provideBarcodeCameraViewModelProvider, analyticsTrackerProvider, provideArgumentsBundle$rtu_ui_v2_bundle_releaseProvider);
      this.provideReorderViewModelProvider = DocumentModule_ProvideReorderViewModelFactory.create(documentModuleParam, provideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseProvider, provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider, provideBarcodeCameraViewModelProvider);
      this.provideCroppingViewModelProvider = DocumentModule_ProvideCroppingViewModelFactory.create(documentModuleParam, provideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseProvider, provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider, documentScannerFactoryProvider, documentQualityAnalyzerFactoryProvider, provideBarcodeCameraViewModelProvider, provideArgumentsBundle$rtu_ui_v2_bundle_releaseProvider);
      // Assigned just before the review factory, which is its only user in this component.
      this.fileIOProcessorProvider = new FileIOProcessorProvider(sDKUIComponentParam);
      this.provideReviewViewModelProvider = DocumentModule_ProvideReviewViewModelFactory.create(documentModuleParam, provideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseProvider, provideDocumentScanningFlow$rtu_ui_v2_bundle_releaseProvider, provideBarcodeCameraViewModelProvider, fileIOProcessorProvider, provideArgumentsBundle$rtu_ui_v2_bundle_releaseProvider);
    }

    @Override
    public void inject(ViewModelInjector component) {
      // Builds a new factory for each call and sets it on the given injector.
      injectViewModelInjector(component);
    }

    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      // The factory comes from the component's current providers, so several injects produce
      // separate factories backed by the same memoized objects.
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    /**
     * Each adapter forwards get() to one SDKUIComponent accessor. checkNotNullFromComponent throws
     * NullPointerException when the parent component returns null, so a null is never passed on
     * into a view model factory.
     */
    private static final class AnalyticsTrackerProvider implements Provider<IGalleroAnalyticsTracker> {
      private final SDKUIComponent sDKUIComponent;

      AnalyticsTrackerProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public IGalleroAnalyticsTracker get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.analyticsTracker());
      }
    }

    private static final class DocumentQualityAnalyzerFactoryProvider implements Provider<IDocumentQualityAnalyzerFactory> {
      private final SDKUIComponent sDKUIComponent;

      DocumentQualityAnalyzerFactoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public IDocumentQualityAnalyzerFactory get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentQualityAnalyzerFactory());
      }
    }

    private static final class DocumentScannerFactoryProvider implements Provider<IDocumentScannerFactory> {
      private final SDKUIComponent sDKUIComponent;

      DocumentScannerFactoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public IDocumentScannerFactory get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentScannerFactory());
      }
    }

    private static final class FileIOProcessorProvider implements Provider<FileIOProcessor> {
      private final SDKUIComponent sDKUIComponent;

      FileIOProcessorProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public FileIOProcessor get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.fileIOProcessor());
      }
    }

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
   * This class should be used to create a {@link DocumentCameraComponent} instance.
   * A {@link DocumentModule} and a {@link SDKUIComponent} must be set; a
   * {@link ViewModelFactoryModule} and a {@link DispatchersModule} are created if not set.
   */
  public static final class Builder {
    /**
     * Required. build() throws IllegalStateException if it is still null.
     */
    private DocumentModule documentModule;

    /**
     * Optional. If unset, build() creates a default and stores it in this field, so later build()
     * calls on the same Builder reuse that instance.
     */
    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Sets the instance of the {@link DocumentModule} in the
     * {@link Builder} object.
     *
     * @param documentModule - the DocumentModule instance to be set
     * @return Builder object this method is called on
     */
    public Builder documentModule(DocumentModule documentModule) {
      // checkNotNull throws NullPointerException on null, so a setter cannot clear a module.
      // Calling the setter again replaces the earlier value.
      this.documentModule = Preconditions.checkNotNull(documentModule);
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
     * Creates an instance of the {@link DocumentCameraComponent} based on
     * the current {@link Builder} object configuration.
     *
     * @return created DocumentCameraComponent instance
     */
    public DocumentCameraComponent build() {
      // documentModule is checked before the defaults are filled in, and sDKUIComponent is checked
      // after. If both are missing, the exception therefore names DocumentModule.
      Preconditions.checkBuilderRequirement(documentModule, DocumentModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      // Each build() returns a new component with its own memoized providers, even when it reuses
      // the same modules.
      return new DocumentCameraComponentImpl(documentModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }
}
