/*
 * Produces the credit card scanner view model as a Dagger Factory<ViewModel>. The module and five
 * providers are kept from construction. get() resolves the configuration, native configuration,
 * scanner factory, dispatchers and context in that order and passes them to the static method.
 * That method calls CreditCardModule.provideCreditCardViewModel and rejects a null result. Nothing
 * is cached, so a second get() calls the module again.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;
import androidx.lifecycle.ViewModel;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration;
import io.gallero.sdk.creditcard.ICreditCardScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class CreditCardModule_ProvideCreditCardViewModelFactory implements Factory<ViewModel> {
  /**
   * The module is not called during construction; it is held until get() is called.
   */
  private final CreditCardModule module;

  private final Provider<CreditCardScannerScreenConfiguration> configurationProvider;

  private final Provider<CreditCardNativeConfiguration> nativeConfigurationProvider;

  private final Provider<ICreditCardScannerFactory> scannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProviderProvider;

  private final Provider<Context> contextProvider;

  public CreditCardModule_ProvideCreditCardViewModelFactory(CreditCardModule module, Provider<CreditCardScannerScreenConfiguration> configurationProvider, Provider<CreditCardNativeConfiguration> nativeConfigurationProvider, Provider<ICreditCardScannerFactory> scannerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.nativeConfigurationProvider = nativeConfigurationProvider;
    this.scannerFactoryProvider = scannerFactoryProvider;
    this.dispatchersProviderProvider = dispatchersProviderProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Providers are resolved left to right. An exception from any of them stops the rest and means
   * no view model is built.
   */
  @Override
  public ViewModel get() {
    return provideCreditCardViewModel(module, configurationProvider.get(), nativeConfigurationProvider.get(), scannerFactoryProvider.get(), dispatchersProviderProvider.get(), contextProvider.get());
  }

  public static CreditCardModule_ProvideCreditCardViewModelFactory create(CreditCardModule module, Provider<CreditCardScannerScreenConfiguration> configurationProvider, Provider<CreditCardNativeConfiguration> nativeConfigurationProvider, Provider<ICreditCardScannerFactory> scannerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<Context> contextProvider) {
    return new CreditCardModule_ProvideCreditCardViewModelFactory(module, configurationProvider, nativeConfigurationProvider, scannerFactoryProvider, dispatchersProviderProvider, contextProvider);
  }

  /**
   * Shared by get() and by direct callers. A null from the module is reported here as a
   * NullPointerException and does not reach the caller.
   */
  public static ViewModel provideCreditCardViewModel(CreditCardModule instance, CreditCardScannerScreenConfiguration configuration, CreditCardNativeConfiguration nativeConfiguration, ICreditCardScannerFactory scannerFactory, IDispatchersProvider dispatchersProvider, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideCreditCardViewModel(configuration, nativeConfiguration, scannerFactory, dispatchersProvider, context));
  }
}
