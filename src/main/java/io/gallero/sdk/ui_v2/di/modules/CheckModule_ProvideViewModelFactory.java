/*
 * Produces the check scanner view model as a Dagger Factory<ViewModel>. The constructor, or
 * create(), keeps the module and five providers. Each get() resolves the screen configuration,
 * native configuration, scanner factory, dispatchers and context, then calls the static method.
 * That method forwards to CheckModule.provideViewModel and turns a null result into a
 * NullPointerException. No view model is cached here, so each get() goes through the module again.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;
import androidx.lifecycle.ViewModel;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration;
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration;
import io.gallero.sdk.check.ICheckScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class CheckModule_ProvideViewModelFactory implements Factory<ViewModel> {
  /**
   * This field holds the module that is called on every get(); the module is not called during
   * construction.
   */
  private final CheckModule module;

  private final Provider<CheckScannerScreenConfiguration> configurationProvider;

  private final Provider<CheckNativeConfiguration> nativeConfigurationProvider;

  private final Provider<ICheckScannerFactory> scannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProviderProvider;

  private final Provider<Context> contextProvider;

  public CheckModule_ProvideViewModelFactory(CheckModule module, Provider<CheckScannerScreenConfiguration> configurationProvider, Provider<CheckNativeConfiguration> nativeConfigurationProvider, Provider<ICheckScannerFactory> scannerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.nativeConfigurationProvider = nativeConfigurationProvider;
    this.scannerFactoryProvider = scannerFactoryProvider;
    this.dispatchersProviderProvider = dispatchersProviderProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Arguments are evaluated left to right, so dispatchersProviderProvider is asked after the
   * scanner factory and before the context. If any provider throws, the providers after it are not
   * asked.
   */
  @Override
  public ViewModel get() {
    return provideViewModel(module, configurationProvider.get(), nativeConfigurationProvider.get(), scannerFactoryProvider.get(), dispatchersProviderProvider.get(), contextProvider.get());
  }

  public static CheckModule_ProvideViewModelFactory create(CheckModule module, Provider<CheckScannerScreenConfiguration> configurationProvider, Provider<CheckNativeConfiguration> nativeConfigurationProvider, Provider<ICheckScannerFactory> scannerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<Context> contextProvider) {
    return new CheckModule_ProvideViewModelFactory(module, configurationProvider, nativeConfigurationProvider, scannerFactoryProvider, dispatchersProviderProvider, contextProvider);
  }

  /**
   * Usable without providers when the caller already has every dependency.
   * Preconditions.checkNotNullFromProvides fails fast on a null from the module.
   */
  public static ViewModel provideViewModel(CheckModule instance, CheckScannerScreenConfiguration configuration, CheckNativeConfiguration nativeConfiguration, ICheckScannerFactory scannerFactory, IDispatchersProvider dispatchersProvider, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideViewModel(configuration, nativeConfiguration, scannerFactory, dispatchersProvider, context));
  }
}
