/*
 * Supplies the CroppingHostViewModel from CroppingModule. get() calls
 * provideBaseViewModel$rtu_ui_v2_bundle_release on the stored module, and a null result becomes a
 * NullPointerException. Its type matches the baseViewModelProvider parameter of
 * CroppingModule_ProvideCroppingViewModelFactory.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel;

public final class CroppingModule_ProvideBaseViewModel$rtu_ui_v2_bundle_releaseFactory implements Factory<CroppingHostViewModel> {
  private final CroppingModule module;

  public CroppingModule_ProvideBaseViewModel$rtu_ui_v2_bundle_releaseFactory(CroppingModule module) {
    this.module = module;
  }

  @Override
  public CroppingHostViewModel get() {
    return provideBaseViewModel$rtu_ui_v2_bundle_release(module);
  }

  public static CroppingModule_ProvideBaseViewModel$rtu_ui_v2_bundle_releaseFactory create(CroppingModule module) {
    return new CroppingModule_ProvideBaseViewModel$rtu_ui_v2_bundle_releaseFactory(module);
  }

  /**
   * No caching happens here, so whether the same host view model comes back depends on the module.
   */
  public static CroppingHostViewModel provideBaseViewModel$rtu_ui_v2_bundle_release(CroppingModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBaseViewModel$rtu_ui_v2_bundle_release());
  }
}
