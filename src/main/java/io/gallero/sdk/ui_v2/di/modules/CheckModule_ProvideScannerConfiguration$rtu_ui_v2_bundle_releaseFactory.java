/*
 * Supplies the check scanner screen configuration. get() calls the static method, which calls
 * CheckModule.provideScannerConfiguration$rtu_ui_v2_bundle_release on the held module and rejects
 * a null result through Preconditions.checkNotNullFromProvides. The factory stores no value, so
 * each get() reaches the module again.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class CheckModule_ProvideScannerConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<CheckScannerScreenConfiguration> {
  private final CheckModule module;

  public CheckModule_ProvideScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(CheckModule module) {
    this.module = module;
  }

  @Override
  public CheckScannerScreenConfiguration get() {
    return provideScannerConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static CheckModule_ProvideScannerConfiguration$rtu_ui_v2_bundle_releaseFactory create(CheckModule module) {
    return new CheckModule_ProvideScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  /**
   * Can be called directly with a module when no factory object is wanted.
   */
  public static CheckScannerScreenConfiguration provideScannerConfiguration$rtu_ui_v2_bundle_release(CheckModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideScannerConfiguration$rtu_ui_v2_bundle_release());
  }
}
