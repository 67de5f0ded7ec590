/*
 * Produces the VIN scanner's ViewModel through VinModule. Four providers are stored at
 * construction. Each get() reads them once, in the order configuration, scanner factory,
 * dispatchers, context, and passes the values and the module to the static method, which calls
 * provideViewModel and rejects null. The result is typed as ViewModel, not as its concrete class.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;
import androidx.lifecycle.ViewModel;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import io.gallero.sdk.vin.IVinScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class VinModule_ProvideViewModelFactory implements Factory<ViewModel> {
  private final VinModule module;

  private final Provider<VinScannerScreenConfiguration> configurationProvider;

  private final Provider<IVinScannerFactory> scannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProviderProvider;

  private final Provider<Context> contextProvider;

  /**
   * Only stores the providers; no value is fetched until get().
   */
  public VinModule_ProvideViewModelFactory(VinModule module, Provider<VinScannerScreenConfiguration> configurationProvider, Provider<IVinScannerFactory> scannerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.scannerFactoryProvider = scannerFactoryProvider;
    this.dispatchersProviderProvider = dispatchersProviderProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ViewModel get() {
    // Each call builds a new ViewModel from values taken at that moment. Whether those values are
    // shared with earlier calls depends on the providers.
    return provideViewModel(module, configurationProvider.get(), scannerFactoryProvider.get(), dispatchersProviderProvider.get(), contextProvider.get());
  }

  public static VinModule_ProvideViewModelFactory create(VinModule module, Provider<VinScannerScreenConfiguration> configurationProvider, Provider<IVinScannerFactory> scannerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<Context> contextProvider) {
    return new VinModule_ProvideViewModelFactory(module, configurationProvider, scannerFactoryProvider, dispatchersProviderProvider, contextProvider);
  }

  public static ViewModel provideViewModel(VinModule instance, VinScannerScreenConfiguration configuration, IVinScannerFactory scannerFactory, IDispatchersProvider dispatchersProvider, Context context) {
    // Usable with ready values, bypassing the providers. A null from the module throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideViewModel(configuration, scannerFactory, dispatchersProvider, context));
  }
}
