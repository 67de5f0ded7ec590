/*
 * The Mrz screen's component in dagger-compiler's form (see README: no annotation processor runs):
 * the view model factory's map holds BaseMrzViewModel, built from the module's configuration(s) and the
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

import io.gallero.sdk.mrz.IMrzScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.mrz.screen.BaseMrzViewModel;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.MrzModule;
import io.gallero.sdk.ui_v2.di.modules.MrzModule_ProvideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.MrzModule_ProvideMrzViewModelFactory;
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration;
import io.gallero.sdk.ui_v2.di.modules.MrzModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;

import java.util.Map;

/**
 * Holds only the static builder entry; the private constructor keeps it from being instantiated,
 * and the graph itself lives in the nested MrzCameraComponentImpl.
 */
public final class DaggerMrzCameraComponent {
  private DaggerMrzCameraComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Required: build throws IllegalStateException if this was never set, since both
     * configurations and the view model come from it.
     */
    private MrzModule mrzModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    /**
     * Each setter rejects null with NullPointerException, so leaving a module unset is the only
     * way to get a default; a second call replaces the first value.
     */
    public Builder mrzModule(MrzModule mrzModule) {
      this.mrzModule = Preconditions.checkNotNull(mrzModule);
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
     * Checks run in field order: a missing MrzModule is reported before a missing SDKUIComponent,
     * and the two optional modules get new instances in between.
     */
    public MrzCameraComponent build() {
      Preconditions.checkBuilderRequirement(mrzModule, MrzModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new MrzCameraComponentImpl(mrzModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  private static final class MrzCameraComponentImpl implements MrzCameraComponent {
    /**
     * Wrapped in DoubleCheck, so the first get runs the module's provider and every later get on
     * this component returns that same configuration.
     */
    private Provider<MrzScannerScreenConfiguration> provideConfigurationProvider;

    /**
     * Also memoized by DoubleCheck, so repeated gets return one native configuration per
     * component.
     */
    private Provider<MrzNativeConfiguration> provideNativeConfigurationProvider;

    /**
     * A lambda, not cached: every get asks the SDKUIComponent for its MRZ scanner factory again
     * and throws NullPointerException if that returns null.
     */
    private Provider<IMrzScannerFactory> scannerFactoryProvider;

    /**
     * Supplies the IDispatchersProvider through DispatchersModule's factory; it is not wrapped in
     * DoubleCheck, so nothing here caches its value.
     */
    private Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    private Provider<Context> provideContextProvider;

    /**
     * Not memoized here, so each get produces a view model through MrzModule from the five inputs
     * above.
     */
    private Provider<ViewModel> provideViewModelProvider;

    /**
     * Kept as a field because viewModelProviderFactory uses it after construction; the other
     * modules are only needed while initialize wires the providers.
     */
    private ViewModelFactoryModule viewModelFactoryModule;

    MrzCameraComponentImpl(MrzModule mrzModuleParam, ViewModelFactoryModule viewModelFactoryModuleParam, DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      initialize(mrzModuleParam, dispatchersModuleParam, sDKUIComponentParam);
    }

    /**
     * Builds a one-entry immutable map keyed by BaseMrzViewModel.class; the raw Provider cast fits
     * the value type, and the annotation silences the resulting unchecked warning.
     */
    @SuppressWarnings("unchecked")
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel() {
      return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(BaseMrzViewModel.class, (Provider) provideViewModelProvider);
    }

    /**
     * A new map and a new factory are made on every call, but the providers inside are the same
     * instances set up by initialize.
     */
    ViewModelProvider.Factory viewModelProviderFactory() {
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    private void initialize(final MrzModule mrzModuleParam, final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      this.provideConfigurationProvider = DoubleCheck.provider(MrzModule_ProvideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseFactory.create(mrzModuleParam));
      this.provideNativeConfigurationProvider = DoubleCheck.provider(MrzModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory.create(mrzModuleParam));
      this.scannerFactoryProvider = () -> Preconditions.checkNotNullFromComponent(sDKUIComponentParam.mrzScannerFactory());
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.provideContextProvider = () -> Preconditions.checkNotNullFromComponent(sDKUIComponentParam.provideContext());
      // create receives the current field values, so the five providers above must be assigned
      // first; moved earlier, this line would hand the factory nulls.
      this.provideViewModelProvider = MrzModule_ProvideMrzViewModelFactory.create(mrzModuleParam, provideConfigurationProvider, provideNativeConfigurationProvider, scannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
    }

    /**
     * Sets the injector's factory through its generated members injector, so each injected
     * ViewModelInjector gets its own factory object.
     */
    @Override
    public void inject(ViewModelInjector component) {
      ViewModelInjector_MembersInjector.injectFactory(component, viewModelProviderFactory());
    }
  }
}
