/*
 * Creates the text pattern scanner's ViewModel via TextPatternModule and types it only as
 * ViewModel, not as its own class. It keeps four providers: configuration, scanner factory,
 * dispatchers and context. On each get() it asks each one once, in that order, then hands the
 * values and the module to the static method. Unlike the MRZ factory, it takes no native
 * configuration.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;
import androidx.lifecycle.ViewModel;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import io.gallero.sdk.textpattern.ITextPatternScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class TextPatternModule_ProvideTextPatternViewModelFactory implements Factory<ViewModel> {
  private final TextPatternModule module;

  private final Provider<TextPatternScannerScreenConfiguration> configurationProvider;

  private final Provider<ITextPatternScannerFactory> scannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProviderProvider;

  private final Provider<Context> contextProvider;

  public TextPatternModule_ProvideTextPatternViewModelFactory(TextPatternModule module, Provider<TextPatternScannerScreenConfiguration> configurationProvider, Provider<ITextPatternScannerFactory> scannerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.scannerFactoryProvider = scannerFactoryProvider;
    this.dispatchersProviderProvider = dispatchersProviderProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ViewModel get() {
    // Each call returns a new ViewModel built from values taken at call time, so a provider that
    // yields fresh instances gives each ViewModel its own.
    return provideTextPatternViewModel(module, configurationProvider.get(), scannerFactoryProvider.get(), dispatchersProviderProvider.get(), contextProvider.get());
  }

  /**
   * Returns a new factory each time.
   */
  public static TextPatternModule_ProvideTextPatternViewModelFactory create(TextPatternModule module, Provider<TextPatternScannerScreenConfiguration> configurationProvider, Provider<ITextPatternScannerFactory> scannerFactoryProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<Context> contextProvider) {
    return new TextPatternModule_ProvideTextPatternViewModelFactory(module, configurationProvider, scannerFactoryProvider, dispatchersProviderProvider, contextProvider);
  }

  public static ViewModel provideTextPatternViewModel(TextPatternModule instance, TextPatternScannerScreenConfiguration configuration, ITextPatternScannerFactory scannerFactory, IDispatchersProvider dispatchersProvider, Context context) {
    // Can be called with ready values instead of providers. The module's result must not be null,
    // or NullPointerException is thrown.
    return Preconditions.checkNotNullFromProvides(instance.provideTextPatternViewModel(configuration, scannerFactory, dispatchersProvider, context));
  }
}
