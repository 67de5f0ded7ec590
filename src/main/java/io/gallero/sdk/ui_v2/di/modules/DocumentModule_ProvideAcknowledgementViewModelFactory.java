/*
 * Builds a ViewModel through DocumentModule.provideAcknowledgementViewModel. It hands the module
 * the DocumentScannerHostViewModel, the DocumentScanningFlow configuration, a dispatchers
 * provider, an analytics tracker and an arguments Bundle. Providers are stored at construction and
 * resolved on each get, which then goes through the static helper that delegates to the module and
 * rejects a null result.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import android.os.Bundle;
import androidx.lifecycle.ViewModel;
import io.gallero.sdk.analytics.IGalleroAnalyticsTracker;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;

public final class DocumentModule_ProvideAcknowledgementViewModelFactory implements Factory<ViewModel> {
  private final DocumentModule module;

  /**
   * Supplies the DocumentScannerHostViewModel passed as baseViewModel; it is a dependency of the
   * ViewModel being built, not the result.
   */
  private final Provider<DocumentScannerHostViewModel> baseViewModelProvider;

  private final Provider<DocumentScanningFlow> configurationProvider;

  private final Provider<IDispatchersProvider> dispatchersProviderProvider;

  private final Provider<IGalleroAnalyticsTracker> analyticsTrackerProvider;

  /**
   * Supplies the Bundle the module receives as arguments.
   */
  private final Provider<Bundle> argumentsProvider;

  public DocumentModule_ProvideAcknowledgementViewModelFactory(DocumentModule module, Provider<DocumentScannerHostViewModel> baseViewModelProvider, Provider<DocumentScanningFlow> configurationProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<IGalleroAnalyticsTracker> analyticsTrackerProvider, Provider<Bundle> argumentsProvider) {
    this.module = module;
    this.baseViewModelProvider = baseViewModelProvider;
    this.configurationProvider = configurationProvider;
    this.dispatchersProviderProvider = dispatchersProviderProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.argumentsProvider = argumentsProvider;
  }

  @Override
  public ViewModel get() {
    // Providers are called left to right in argument order, host ViewModel first and Bundle last.
    // Each get asks them again rather than reusing an earlier result.
    return provideAcknowledgementViewModel(module, baseViewModelProvider.get(), configurationProvider.get(), dispatchersProviderProvider.get(), analyticsTrackerProvider.get(), argumentsProvider.get());
  }

  /**
   * Equivalent to the constructor, with the same arguments in the same order.
   */
  public static DocumentModule_ProvideAcknowledgementViewModelFactory create(DocumentModule module, Provider<DocumentScannerHostViewModel> baseViewModelProvider, Provider<DocumentScanningFlow> configurationProvider, Provider<IDispatchersProvider> dispatchersProviderProvider, Provider<IGalleroAnalyticsTracker> analyticsTrackerProvider, Provider<Bundle> argumentsProvider) {
    return new DocumentModule_ProvideAcknowledgementViewModelFactory(module, baseViewModelProvider, configurationProvider, dispatchersProviderProvider, analyticsTrackerProvider, argumentsProvider);
  }

  public static ViewModel provideAcknowledgementViewModel(DocumentModule instance, DocumentScannerHostViewModel baseViewModel, DocumentScanningFlow configuration, IDispatchersProvider dispatchersProvider, IGalleroAnalyticsTracker analyticsTracker, Bundle arguments) {
    // NullPointerException from checkNotNullFromProvides if the module returns null; otherwise the
    // result passes through unchanged.
    return Preconditions.checkNotNullFromProvides(instance.provideAcknowledgementViewModel(baseViewModel, configuration, dispatchersProvider, analyticsTracker, arguments));
  }
}
