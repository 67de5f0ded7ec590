/*
 * Fills ViewModelInjector's factory from a Dagger Provider, as members injection does.
 */
package io.gallero.sdk.ui_v2.common.viewmodel;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class ViewModelInjector_MembersInjector implements MembersInjector<ViewModelInjector> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public ViewModelInjector_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<ViewModelInjector> create(Provider<ViewModelProvider.Factory> factoryProvider) {
    return new ViewModelInjector_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(ViewModelInjector instance) {
    // Until this runs, reading the lateinit factory throws UninitializedPropertyAccessException.
    injectFactory(instance, factoryProvider.get());
  }

  /**
   * Static, so a component can assign a factory it already holds. A later call replaces the
   * earlier one.
   */
  public static void injectFactory(ViewModelInjector instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
