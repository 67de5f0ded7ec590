/*
 * Supplies the check native configuration. get() and the static method both call
 * CheckModule.provideNativeConfiguration$rtu_ui_v2_bundle_release, and
 * Preconditions.checkNotNullFromProvides turns a null return into a NullPointerException. Nothing
 * is cached, so each get() asks the module again.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class CheckModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<CheckNativeConfiguration> {
  private final CheckModule module;

  public CheckModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(CheckModule module) {
    this.module = module;
  }

  @Override
  public CheckNativeConfiguration get() {
    return provideNativeConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static CheckModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory create(CheckModule module) {
    return new CheckModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  /**
   * Static route used by get(); it takes the module instance explicitly.
   */
  public static CheckNativeConfiguration provideNativeConfiguration$rtu_ui_v2_bundle_release(CheckModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideNativeConfiguration$rtu_ui_v2_bundle_release());
  }
}
