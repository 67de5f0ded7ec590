/*
 * Builds the MRZ scanner's ViewModel through MrzModule and hands it out typed only as ViewModel.
 * The factory holds providers, not values. Each get() asks each of the five providers for a value,
 * in argument order, and passes them with the module to the static method, which calls the module
 * and rejects a null result. Whether those values are shared between calls depends on how the
 * providers are scoped.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;
import androidx.lifecycle.ViewModel;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import io.gallero.sdk.mrz.IMrzScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration;
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class MrzModule_ProvideMrzViewModelFactory implements Factory<ViewModel> {
  private final MrzModule module;

  private final Provider<MrzScannerScreenConfiguration> configurationProvider;

  private final Provider<MrzNativeConfiguration> nativeConfigurationProvider;

  private final Provider<IMrzScannerFactory> scannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProviderProvider;

  private final Provider<Context> contextProvider;

  /**
   * Each provider is stored as given, and none is asked for a value until get() runs.
   */
  public MrzModule_ProvideMrzViewModelFactory(MrzModule module, Provider<MrzScannerScreenConfiguration> configurationProvider, Provider<MrzNativeConfiguration> nativeConfigurationProvider, Provider<IMrzScannerFactory> scannerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.nativeConfigurationProvider = nativeConfigurationProvider;
    this.scannerFactoryProvider = scannerFactoryProvider;
    this.dispatchersProviderProvider = dispatchersProviderProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ViewModel get() {
    return provideMrzViewModel(module, configurationProvider.get(), nativeConfigurationProvider.get(), scannerFactoryProvider.get(), dispatchersProviderProvider.get(), contextProvider.get());
  }

  /**
   * Returns a new factory on each call and takes the same arguments as the constructor.
   */
  public static MrzModule_ProvideMrzViewModelFactory create(MrzModule module, Provider<MrzScannerScreenConfiguration> configurationProvider, Provider<MrzNativeConfiguration> nativeConfigurationProvider, Provider<IMrzScannerFactory> scannerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<Context> contextProvider) {
    return new MrzModule_ProvideMrzViewModelFactory(module, configurationProvider, nativeConfigurationProvider, scannerFactoryProvider, dispatchersProviderProvider, contextProvider);
  }

  public static ViewModel provideMrzViewModel(MrzModule instance, MrzScannerScreenConfiguration configuration, MrzNativeConfiguration nativeConfiguration, IMrzScannerFactory scannerFactory, IDispatchersProvider dispatchersProvider, Context context) {
    // Callers that already hold the five values can call this directly and skip the providers. A
    // null ViewModel from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideMrzViewModel(configuration, nativeConfiguration, scannerFactory, dispatchersProvider, context));
  }
}
