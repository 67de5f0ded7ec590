/*
 * Hands the component the MRZ scanner screen configuration from the MrzModule it was built with,
 * as a Factory that can be called whenever a value is needed. Nothing is cached here, so each
 * get() calls the module's method again.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class MrzModule_ProvideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<MrzScannerScreenConfiguration> {
  private final MrzModule module;

  public MrzModule_ProvideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(MrzModule module) {
    this.module = module;
  }

  @Override
  public MrzScannerScreenConfiguration get() {
    return provideMrzScannerConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static MrzModule_ProvideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseFactory create(MrzModule module) {
    return new MrzModule_ProvideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static MrzScannerScreenConfiguration provideMrzScannerConfiguration$rtu_ui_v2_bundle_release(MrzModule instance) {
    // A null from the module fails here with a NullPointerException from Dagger's Preconditions
    // instead of reaching the screen.
    return Preconditions.checkNotNullFromProvides(instance.provideMrzScannerConfiguration$rtu_ui_v2_bundle_release());
  }
}
