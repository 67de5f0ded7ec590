/*
 * Supplies a CroppingConfiguration from CroppingModule, separate from the one CroppingBaseModule
 * supplies. get() forwards to provideConfiguration$rtu_ui_v2_bundle_release on the held module and
 * rejects a null return.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration;

public final class CroppingModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<CroppingConfiguration> {
  private final CroppingModule module;

  public CroppingModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory(CroppingModule module) {
    this.module = module;
  }

  @Override
  public CroppingConfiguration get() {
    return provideConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static CroppingModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory create(CroppingModule module) {
    return new CroppingModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  /**
   * The factory stores nothing, so every get() calls the module again.
   */
  public static CroppingConfiguration provideConfiguration$rtu_ui_v2_bundle_release(CroppingModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideConfiguration$rtu_ui_v2_bundle_release());
  }
}
