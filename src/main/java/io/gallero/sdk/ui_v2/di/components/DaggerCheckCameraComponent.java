/*
 * Assembles the object graph for the check scanning screen. A Builder gathers a
 * CheckModule, optional view model factory and dispatcher modules, and a parent
 * SDKUIComponent, then build() hands them to a private implementation that wires the providers
 * together once in its constructor. The built component's only service is inject, which gives a
 * ViewModelInjector a ViewModelProvider.Factory backed by a one-entry map from
 * BaseCheckScannerViewModel to a provider. That provider builds the view model from two
 * configurations cached per component, a scanner factory and a Context fetched from the parent on
 * demand, and a dispatchers provider.
 */
package io.gallero.sdk.ui_v2.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.check.ICheckScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration;
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel;
import io.gallero.sdk.ui_v2.di.modules.CheckModule;
import io.gallero.sdk.ui_v2.di.modules.CheckModule_ProvideScannerConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.CheckModule_ProvideViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.CheckModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;

import java.util.Map;

/**
 * Cannot be instantiated; builder() is the only entry point, and each call returns a new, empty
 * Builder.
 */
public final class DaggerCheckCameraComponent {
  private DaggerCheckCameraComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Setters overwrite any earlier value and return this for chaining. A null argument is rejected
   * at the setter with a NullPointerException, not later at build().
   */
  public static final class Builder {
    private CheckModule checkModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder checkModule(CheckModule checkModule) {
      this.checkModule = Preconditions.checkNotNull(checkModule);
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
     * CheckModule and SDKUIComponent are mandatory, and build() throws if either was never
     * set. A missing view model factory or dispatchers module is replaced by a default instance.
     * Calling build() twice gives two components that share the same module and parent objects but
     * keep separate cached configurations.
     */
    public CheckCameraComponent build() {
      Preconditions.checkBuilderRequirement(checkModule, CheckModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new CheckCameraComponentImpl(checkModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  /**
   * All provider fields are assigned once in initialize during construction and are only read
   * afterwards.
   */
  private static final class CheckCameraComponentImpl implements CheckCameraComponent {
    private final CheckCameraComponentImpl checkCameraComponentImpl = this;

    /**
     * Wrapped in DoubleCheck, so the module method runs at most once per component and every later
     * get() returns the same configuration, even across threads. The native configuration provider
     * below behaves the same way.
     */
    private Provider<CheckScannerScreenConfiguration> provideScannerConfiguration$rtu_ui_v2_bundle_releaseProvider;

    private Provider<CheckNativeConfiguration> provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider;

    private Provider<ICheckScannerFactory> checkScannerFactoryProvider;

    /**
     * Holds the IDispatchersProvider source. It is unscoped, so every get() calls the
     * DispatchersModule method again.
     */
    private Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    private Provider<Context> provideContextProvider;

    /**
     * Not wrapped in DoubleCheck, so each get() builds a new view model. Keeping one instance
     * across configuration changes is up to the ViewModelProvider that uses the factory.
     */
    private Provider<ViewModel> provideViewModelProvider;

    private ViewModelFactoryModule viewModelFactoryModule;

    CheckCameraComponentImpl(CheckModule checkModuleParam, ViewModelFactoryModule viewModelFactoryModuleParam, DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {

      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      initialize(checkModuleParam, viewModelFactoryModuleParam, dispatchersModuleParam, sDKUIComponentParam);

    }

    /**
     * Builds a new one-entry map on every call, keyed by BaseCheckScannerViewModel.class. The raw
     * Provider cast lets the field fit the javax.inject.Provider value type, which is why
     * unchecked warnings are suppressed. A lookup for any other class finds no entry in this map.
     */
    @SuppressWarnings("unchecked")
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(BaseCheckScannerViewModel.class, (Provider) provideViewModelProvider);
    }

    /**
     * Creates a factory from the module and a fresh map on each call. Each inject therefore gets
     * its own factory, while the cached configurations behind it stay shared.
     */
    ViewModelProvider.Factory viewModelProviderFactory() {
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final CheckModule checkModuleParam, final ViewModelFactoryModule viewModelFactoryModuleParam, final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // Order matters: the five input providers must be assigned before the view model provider is
      // created. That factory receives the field values as they are at this point, so assigning an
      // input later would hand it null.
      this.provideScannerConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(CheckModule_ProvideScannerConfiguration$rtu_ui_v2_bundle_releaseFactory.create(checkModuleParam));
      this.provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(CheckModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory.create(checkModuleParam));
      // This provider and the Context provider do not cache anything; they ask the parent
      // component each time a view model is created.
      this.checkScannerFactoryProvider = new CheckScannerFactoryProvider(sDKUIComponentParam);
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.provideContextProvider = new ProvideContextProvider(sDKUIComponentParam);
      this.provideViewModelProvider = CheckModule_ProvideViewModelFactory.create(checkModuleParam, provideScannerConfiguration$rtu_ui_v2_bundle_releaseProvider, provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider, checkScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
    }

    @Override
    public void inject(ViewModelInjector component) {
      injectViewModelInjector(component);
    }

    /**
     * Sets the injector's factory through the members injector and returns the same instance it
     * was given.
     */
    private ViewModelInjector injectViewModelInjector(ViewModelInjector instance) {
      ViewModelInjector_MembersInjector.injectFactory(instance, viewModelProviderFactory());
      return instance;
    }

    private static final class CheckScannerFactoryProvider implements Provider<ICheckScannerFactory> {
      private final SDKUIComponent sDKUIComponent;

      CheckScannerFactoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public ICheckScannerFactory get() {
        // If the parent component returns null, checkNotNullFromComponent throws a
        // NullPointerException here instead of passing null into the view model.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.checkScannerFactory());
      }
    }

    private static final class ProvideContextProvider implements Provider<Context> {
      private final SDKUIComponent sDKUIComponent;

      ProvideContextProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      @Override
      public Context get() {
        // Looked up on every get(), so the view model receives whatever Context the parent returns
        // at creation time, with the same null check.
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext());
      }
    }
  }
}
