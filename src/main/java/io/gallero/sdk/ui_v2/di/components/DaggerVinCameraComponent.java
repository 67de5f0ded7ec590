/*
 * The VIN screen's component in dagger-compiler's form (see README: no annotation processor runs):
 * the view model factory's map holds BaseVinViewModel, built from the module's configuration and the
 * UI component's scanner factory and Context.
 */
package io.gallero.sdk.ui_v2.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.vin.IVinScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.vin.screen.BaseVinViewModel;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.VinModule;
import io.gallero.sdk.ui_v2.di.modules.VinModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.VinModule_ProvideViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;

import java.util.Map;

/**
 * Entry point only; builder() hands out a new Builder, and the private constructor prevents
 * instances of this class.
 */
public final class DaggerVinCameraComponent {
  private DaggerVinCameraComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Must be set before build, which otherwise throws IllegalStateException naming VinModule.
     */
    private VinModule vinModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder vinModule(VinModule vinModule) {
      this.vinModule = Preconditions.checkNotNull(vinModule);
      return this;
    }

    /**
     * Null is refused with NullPointerException; to use the default module, skip this call
     * instead.
     */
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
     * A missing VinModule is caught before a missing SDKUIComponent; the view model factory and
     * dispatchers modules fall back to new instances.
     */
    public VinCameraComponent build() {
      Preconditions.checkBuilderRequirement(vinModule, VinModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new VinCameraComponentImpl(vinModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  private static final class VinCameraComponentImpl implements VinCameraComponent {
    /**
     * Memoized with DoubleCheck: one VinScannerScreenConfiguration per component, built on the
     * first get.
     */
    private Provider<VinScannerScreenConfiguration> provideConfigurationProvider;

    /**
     * No caching: each get calls vinScannerFactory on the parent component and fails with
     * NullPointerException on null.
     */
    private Provider<IVinScannerFactory> scannerFactoryProvider;

    /**
     * Fetches the IDispatchersProvider through DispatchersModule's factory, without a DoubleCheck
     * wrapper.
     */
    private Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    private Provider<Context> provideContextProvider;

    /**
     * Unscoped, so each resolution of BaseVinViewModel through this provider creates a new view
     * model.
     */
    private Provider<ViewModel> provideViewModelProvider;

    /**
     * Retained for viewModelProviderFactory; it is either the module given to build or the default
     * made there.
     */
    private ViewModelFactoryModule viewModelFactoryModule;

    VinCameraComponentImpl(VinModule vinModuleParam, ViewModelFactoryModule viewModelFactoryModuleParam, DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      initialize(vinModuleParam, dispatchersModuleParam, sDKUIComponentParam);
    }

    /**
     * One-entry immutable map from BaseVinViewModel.class to the view model provider, cast raw to
     * fit the javax.inject.Provider value type, which raises the suppressed unchecked warning.
     */
    @SuppressWarnings("unchecked")
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel() {
      return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(BaseVinViewModel.class, (Provider) provideViewModelProvider);
    }

    /**
     * Made again on each call, around a new map that points at the same long-lived providers.
     */
    ViewModelProvider.Factory viewModelProviderFactory() {
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    private void initialize(final VinModule vinModuleParam, final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      this.provideConfigurationProvider = DoubleCheck.provider(VinModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory.create(vinModuleParam));
      this.scannerFactoryProvider = () -> Preconditions.checkNotNullFromComponent(sDKUIComponentParam.vinScannerFactory());
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.provideContextProvider = () -> Preconditions.checkNotNullFromComponent(sDKUIComponentParam.provideContext());
      // Must stay last in initialize, because create copies the current values of the four
      // provider fields; placed earlier, it would receive nulls.
      this.provideViewModelProvider = VinModule_ProvideViewModelFactory.create(vinModuleParam, provideConfigurationProvider, scannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
    }

    /**
     * Writes a freshly built factory into the injector via its members injector.
     */
    @Override
    public void inject(ViewModelInjector component) {
      ViewModelInjector_MembersInjector.injectFactory(component, viewModelProviderFactory());
    }
  }
}
