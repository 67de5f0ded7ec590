/*
 * Builds the dependency graph for the cropping screen's view model. The Builder takes four
 * modules, requires CroppingModule and SDKUIComponent, and creates ViewModelFactoryModule and
 * DispatchersModule itself when they are absent. CroppingComponentImpl wires its providers once in
 * initialize(): the host view model and cropping configuration come from CroppingModule and are
 * cached per component, while the document scanner and quality analyzer factories are pulled from
 * SDKUIComponent on demand. All of them feed the CroppingViewModel factory, and inject() then
 * gives a ViewModelInjector a ViewModelProvider.Factory whose map holds only that view model.
 */
package io.gallero.sdk.ui_v2.di.components;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.di.modules.CroppingModule;
import io.gallero.sdk.ui_v2.di.modules.CroppingModule_ProvideBaseViewModel$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.CroppingModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.CroppingModule_ProvideCroppingViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration;
import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel;
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel;

import java.util.Map;

/**
 * Not instantiable; callers start from builder() and receive a CroppingComponent backed by the
 * private implementation below.
 */
public final class DaggerCroppingComponent {
  private DaggerCroppingComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Setters may be called in any order, and each rejects null at once with a NullPointerException,
   * so an unset module is only ever detected or defaulted in build().
   */
  public static final class Builder {
    private CroppingModule croppingModule;

    private SDKUIComponent sDKUIComponent;

    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private Builder() {
    }

    public Builder croppingModule(CroppingModule croppingModule) {
      this.croppingModule = Preconditions.checkNotNull(croppingModule);
      return this;
    }

    public Builder viewModelFactoryModule(ViewModelFactoryModule viewModelFactoryModule) {
      this.viewModelFactoryModule = Preconditions.checkNotNull(viewModelFactoryModule);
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
     * CroppingModule and SDKUIComponent have no default and raise IllegalStateException when
     * unset; the other two modules get new default instances, which are stored in the builder.
     * Calling build() twice therefore yields two components that share the same module objects.
     */
    public CroppingComponent build() {
      Preconditions.checkBuilderRequirement(croppingModule, CroppingModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new CroppingComponentImpl(croppingModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  private static final class CroppingComponentImpl implements CroppingComponent {
    /**
     * Wrapped in DoubleCheck, which keeps the first value, so one component hands the same host
     * view model to every cropping view model it creates; the configuration below is cached the
     * same way.
     */
    Provider<CroppingHostViewModel> provideBaseViewModel$rtu_ui_v2_bundle_releaseProvider;

    Provider<CroppingConfiguration> provideConfiguration$rtu_ui_v2_bundle_releaseProvider;

    Provider<IDocumentScannerFactory> documentScannerFactoryProvider;

    Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider;

    /**
     * Not wrapped in DoubleCheck, so this component adds no caching of its own here.
     */
    Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    Provider<ViewModel> provideCroppingViewModelProvider;

    private final CroppingComponentImpl croppingComponentImpl = this;

    /**
     * Kept because viewModelProviderFactory() runs on each inject call; the other modules are
     * needed only inside initialize() and are not retained.
     */
    private final ViewModelFactoryModule viewModelFactoryModule;

    CroppingComponentImpl(CroppingModule croppingModule, ViewModelFactoryModule viewModelFactoryModuleParam, DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      initialize(croppingModule, viewModelFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    /**
     * Single-entry map: only CroppingViewModel can be created through the factory built from it,
     * and any other class finds no provider here. The map is rebuilt on each call around the same
     * provider.
     */
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(CroppingViewModel.class, provideCroppingViewModelProvider);
    }

    /**
     * No result is stored; each inject call runs the binding again with a freshly built map.
     */
    ViewModelProvider.Factory viewModelProviderFactory() {
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final CroppingModule croppingModule,
        final ViewModelFactoryModule viewModelFactoryModuleParam,
        final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // Order matters: the last step passes the five provider fields assigned before it to the
      // cropping view model factory, so moving it up would hand that factory null providers.
      this.provideBaseViewModel$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(CroppingModule_ProvideBaseViewModel$rtu_ui_v2_bundle_releaseFactory.create(croppingModule));
      this.provideConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(CroppingModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory.create(croppingModule));
      // These two wrappers read from SDKUIComponent only when get() is called, not while the
      // component is being built.
      this.documentScannerFactoryProvider = new DocumentScannerFactoryProvider(sDKUIComponentParam);
      this.documentQualityAnalyzerFactoryProvider = new DocumentQualityAnalyzerFactoryProvider(sDKUIComponentParam);
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.provideCroppingViewModelProvider = CroppingModule_ProvideCroppingViewModelFactory.create(croppingModule, provideBaseViewModel$rtu_ui_v2_bundle_releaseProvider, provideConfiguration$rtu_ui_v2_bundle_releaseProvider, documentScannerFactoryProvider, documentQualityAnalyzerFactoryProvider, provideBarcodeCameraViewModelProvider);
    }

    /**
     * Gives the injector a factory that can create CroppingViewModel from this component's
     * providers.
     */
    @Override
    public void inject(ViewModelInjector component) {
      injectViewModelInjector(component);
    }

    private static final class DocumentScannerFactoryProvider implements Provider<IDocumentScannerFactory> {
      private final SDKUIComponent sDKUIComponent;

      DocumentScannerFactoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      /**
       * Throws NullPointerException if the parent component returns null, so a null never reaches
       * the view model.
       */
      @Override
      public IDocumentScannerFactory get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.documentScannerFactory());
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
  }
}
