/*
 * Supplies the CroppingConfiguration held by CroppingBaseModule. get() calls the static method,
 * which calls provideCroppingConfiguration$rtu_ui_v2_bundle_release on the stored module and
 * rejects a null result. No value is cached, so each get() goes back to the module.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration;

public final class CroppingBaseModule_ProvideCroppingConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<CroppingConfiguration> {
  private final CroppingBaseModule module;

  public CroppingBaseModule_ProvideCroppingConfiguration$rtu_ui_v2_bundle_releaseFactory(CroppingBaseModule module) {
    this.module = module;
  }

  @Override
  public CroppingConfiguration get() {
    return provideCroppingConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static CroppingBaseModule_ProvideCroppingConfiguration$rtu_ui_v2_bundle_releaseFactory create(CroppingBaseModule module) {
    return new CroppingBaseModule_ProvideCroppingConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  /**
   * get() delegates here; direct callers pass the module instance.
   */
  public static CroppingConfiguration provideCroppingConfiguration$rtu_ui_v2_bundle_release(CroppingBaseModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCroppingConfiguration$rtu_ui_v2_bundle_release());
  }
}
