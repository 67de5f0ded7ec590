/*
 * Assembles the object graph for the barcode scanning screen in dagger-compiler's form (see
 * README: no annotation processor runs). A Builder gathers a BarcodeModule, optional view model
 * factory and dispatcher modules, and a parent SDKUIComponent. The built component's only service
 * is inject, which gives a ViewModelInjector a ViewModelProvider.Factory backed by a map from the
 * three use-case view model classes to their providers.
 */
package io.gallero.sdk.ui_v2.di.components;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.barcode.IBarcodeScannerFactory;
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel;
import io.gallero.sdk.ui_v2.barcode.common.MultipleScanningUseCaseViewModel;
import io.gallero.sdk.ui_v2.barcode.common.SingleScanningUseCaseViewModel;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector;
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector_MembersInjector;
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule;
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule_ProvideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule_ProvideFindAndPickUseCaseViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory;
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule_ProvideSingleScanningUseCaseViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule;
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule_ProvideBarcodeCameraViewModelFactory;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule;
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule_BindViewModelFactoryFactory;

import java.util.Map;

/**
 * Holds only the static builder() entry point; the private constructor blocks instantiation, and
 * each builder() call returns a new, empty Builder.
 */
public final class DaggerBarcodeCameraComponent {
  private DaggerBarcodeCameraComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the inputs for one component. Each setter overwrites any earlier value and rejects
   * null at once with a NullPointerException, so a null never reaches build().
   */
  public static final class Builder {
    private BarcodeModule barcodeModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private DispatchersModule dispatchersModule;

    private SDKUIComponent sDKUIComponent;

    private Builder() {
    }

    public Builder barcodeModule(BarcodeModule barcodeModule) {
      this.barcodeModule = Preconditions.checkNotNull(barcodeModule);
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
     * BarcodeModule and SDKUIComponent are required, and checkBuilderRequirement throws
     * IllegalStateException if either was never set. The two other modules fall back to default
     * instances that are stored back into the builder, so a second build() reuses those same
     * defaults.
     */
    public BarcodeCameraComponent build() {
      Preconditions.checkBuilderRequirement(barcodeModule, BarcodeModule.class);
      if (viewModelFactoryModule == null) {
        this.viewModelFactoryModule = new ViewModelFactoryModule();
      }
      if (dispatchersModule == null) {
        this.dispatchersModule = new DispatchersModule();
      }
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      return new BarcodeCameraComponentImpl(barcodeModule, viewModelFactoryModule, dispatchersModule, sDKUIComponent);
    }
  }

  /**
   * Holds the wired providers for one built component; initialize assigns them once during
   * construction, and afterwards they are only read.
   */
  private static final class BarcodeCameraComponentImpl implements BarcodeCameraComponent {
    /**
     * Wrapped in DoubleCheck, like the native configuration provider below, so its module method
     * runs at most once per component and all three view models get the same configuration object.
     */
    private Provider<BarcodeScannerScreenConfiguration> provideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseProvider;

    private Provider<BarcodeNativeConfiguration> provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider;

    private Provider<IBarcodeScannerFactory> barcodeScannerFactoryProvider;

    /**
     * Unscoped, so every view model creation calls the DispatchersModule method again.
     */
    private Provider<IDispatchersProvider> provideBarcodeCameraViewModelProvider;

    private Provider<Context> provideContextProvider;

    /**
     * Unscoped like the two below: each get() builds a new view model, and reusing one across
     * configuration changes is the job of the ViewModelProvider that calls the factory.
     */
    private Provider<ViewModel> provideSingleScanningUseCaseViewModelProvider;

    private Provider<ViewModel> provideMultipleScanningUseCaseViewModelProvider;

    private Provider<ViewModel> provideFindAndPickUseCaseViewModelProvider;

    private final ViewModelFactoryModule viewModelFactoryModule;

    /**
     * The factory module is kept because viewModelProviderFactory needs it on every inject; the
     * other modules are only used while initialize wires the providers.
     */
    BarcodeCameraComponentImpl(BarcodeModule barcodeModuleParam, ViewModelFactoryModule viewModelFactoryModuleParam, DispatchersModule dispatchersModuleParam, SDKUIComponent sDKUIComponentParam) {
      this.viewModelFactoryModule = viewModelFactoryModuleParam;
      initialize(barcodeModuleParam, dispatchersModuleParam, sDKUIComponentParam);
    }

    /**
     * Builds a new three-entry map on each call, one key per use-case class; a request for any
     * other ViewModel class finds no entry. The raw casts make the dagger Provider fields fit the
     * javax.inject.Provider value type.
     */
    @SuppressWarnings("unchecked")
    Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel() {
      return ImmutableMap.<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>of(
          SingleScanningUseCaseViewModel.class, (Provider) provideSingleScanningUseCaseViewModelProvider,
          MultipleScanningUseCaseViewModel.class, (Provider) provideMultipleScanningUseCaseViewModelProvider,
          FindAndPickUseCaseViewModel.class, (Provider) provideFindAndPickUseCaseViewModelProvider);
    }

    /**
     * Pairs the module with a fresh map, so every inject hands out a distinct factory object while
     * the providers and cached configurations behind it stay shared.
     */
    ViewModelProvider.Factory viewModelProviderFactory() {
      return ViewModelFactoryModule_BindViewModelFactoryFactory.bindViewModelFactory(viewModelFactoryModule, mapOfClassOfAndProviderOfViewModel());
    }

    /**
     * For example, if a screen creates a SingleScanning view model and then a FindAndPick one,
     * both receive the same screen and native configuration instances, but each gets its
     * dispatchers provider from a separate DispatchersModule call.
     */
    private void initialize(final BarcodeModule barcodeModuleParam, final DispatchersModule dispatchersModuleParam, final SDKUIComponent sDKUIComponentParam) {
      // The inputs are assigned before the view model providers that are handed them.
      this.provideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(BarcodeModule_ProvideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseFactory.create(barcodeModuleParam));
      this.provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider = DoubleCheck.provider(BarcodeModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory.create(barcodeModuleParam));
      // This provider and the Context provider cache nothing; they ask the parent component each
      // time a view model is built.
      this.barcodeScannerFactoryProvider = new BarcodeScannerFactoryProvider(sDKUIComponentParam);
      this.provideBarcodeCameraViewModelProvider = DispatchersModule_ProvideBarcodeCameraViewModelFactory.create(dispatchersModuleParam);
      this.provideContextProvider = new ProvideContextProvider(sDKUIComponentParam);
      // All three view model providers receive the same five input providers, so the only
      // difference between them is which BarcodeModule method builds the view model.
      this.provideSingleScanningUseCaseViewModelProvider = BarcodeModule_ProvideSingleScanningUseCaseViewModelFactory.create(barcodeModuleParam, provideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseProvider, provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider, barcodeScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
      this.provideMultipleScanningUseCaseViewModelProvider = BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory.create(barcodeModuleParam, provideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseProvider, provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider, barcodeScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
      this.provideFindAndPickUseCaseViewModelProvider = BarcodeModule_ProvideFindAndPickUseCaseViewModelFactory.create(barcodeModuleParam, provideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseProvider, provideNativeConfiguration$rtu_ui_v2_bundle_releaseProvider, barcodeScannerFactoryProvider, provideBarcodeCameraViewModelProvider, provideContextProvider);
    }

    /**
     * Sets the injector's factory through the members injector; calling it again injects another
     * new factory over the same providers.
     */
    @Override
    public void inject(ViewModelInjector injector) {
      ViewModelInjector_MembersInjector.injectFactory(injector, viewModelProviderFactory());
    }

    private static final class BarcodeScannerFactoryProvider implements Provider<IBarcodeScannerFactory> {
      private final SDKUIComponent sDKUIComponent;

      BarcodeScannerFactoryProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      /**
       * checkNotNullFromComponent throws a NullPointerException if the parent returns null, so a
       * missing scanner factory fails when a view model is created, not at build().
       */
      @Override
      public IBarcodeScannerFactory get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.barcodeScannerFactory());
      }
    }

    private static final class ProvideContextProvider implements Provider<Context> {
      private final SDKUIComponent sDKUIComponent;

      ProvideContextProvider(SDKUIComponent sDKUIComponent) {
        this.sDKUIComponent = sDKUIComponent;
      }

      /**
       * Looked up on every get(), so each new view model receives whatever Context the parent
       * returns at that moment, under the same null check.
       */
      @Override
      public Context get() {
        return Preconditions.checkNotNullFromComponent(sDKUIComponent.provideContext());
      }
    }
  }
}
