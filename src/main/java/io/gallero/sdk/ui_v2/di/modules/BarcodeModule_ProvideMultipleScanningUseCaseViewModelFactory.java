/*
 * Produces the multiple-scanning barcode view model as a Dagger Factory<ViewModel>. The
 * constructor, or create(), stores the module and five providers. Each get() resolves all five
 * providers and passes them with the module to the static provide method. That method forwards to
 * BarcodeModule.provideMultipleScanningUseCaseViewModel and uses
 * Preconditions.checkNotNullFromProvides to reject a null result. Nothing is cached here, so
 * whether two get() calls share one view model depends on the module and the providers.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.barcode.IBarcodeScannerFactory;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration;
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory implements Factory<ViewModel> {
  /**
   * The module does the actual construction; it is held so that get() can call it on demand rather
   * than when the factory is built.
   */
  private final BarcodeModule module;

  private final Provider<BarcodeScannerScreenConfiguration> configurationProvider;

  private final Provider<BarcodeNativeConfiguration> nativeConfigurationProvider;

  private final Provider<IBarcodeScannerFactory> barcodeScannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  private final Provider<Context> contextProvider;

  public BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory(BarcodeModule module, Provider<BarcodeScannerScreenConfiguration> configurationProvider, Provider<BarcodeNativeConfiguration> nativeConfigurationProvider, Provider<IBarcodeScannerFactory> barcodeScannerFactoryProvider, Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.nativeConfigurationProvider = nativeConfigurationProvider;
    this.barcodeScannerFactoryProvider = barcodeScannerFactoryProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Java evaluates arguments left to right, so the providers are asked in this order:
   * configuration, native configuration, scanner factory, dispatchers, context. If one of them
   * throws, the later providers are not asked and the module is never called.
   */
  @Override
  public ViewModel get() {
    return provideMultipleScanningUseCaseViewModel(module, configurationProvider.get(), nativeConfigurationProvider.get(), barcodeScannerFactoryProvider.get(), dispatchersProvider.get(), contextProvider.get());
  }

  public static BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory create(BarcodeModule module, Provider<BarcodeScannerScreenConfiguration> configurationProvider, Provider<BarcodeNativeConfiguration> nativeConfigurationProvider, Provider<IBarcodeScannerFactory> barcodeScannerFactoryProvider, Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    return new BarcodeModule_ProvideMultipleScanningUseCaseViewModelFactory(module, configurationProvider, nativeConfigurationProvider, barcodeScannerFactoryProvider, dispatchersProvider, contextProvider);
  }

  /**
   * Lets a caller that already holds resolved values build the view model without providers. A
   * null from the module becomes a NullPointerException here.
   */
  public static ViewModel provideMultipleScanningUseCaseViewModel(BarcodeModule instance, BarcodeScannerScreenConfiguration configuration, BarcodeNativeConfiguration nativeConfiguration, IBarcodeScannerFactory barcodeScannerFactory, IDispatchersProvider dispatchersProvider, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideMultipleScanningUseCaseViewModel(configuration, nativeConfiguration, barcodeScannerFactory, dispatchersProvider, context));
  }
}
