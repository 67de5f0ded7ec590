/*
 * Gives the component the VIN scanner screen configuration from its VinModule as a Factory. Each
 * get() calls the module method again, so no value is held here.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class VinModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<VinScannerScreenConfiguration> {
  private final VinModule module;

  public VinModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory(VinModule module) {
    this.module = module;
  }

  @Override
  public VinScannerScreenConfiguration get() {
    return provideConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static VinModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory create(VinModule module) {
    return new VinModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static VinScannerScreenConfiguration provideConfiguration$rtu_ui_v2_bundle_release(VinModule instance) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so callers
    // never receive a null configuration through this path.
    return Preconditions.checkNotNullFromProvides(instance.provideConfiguration$rtu_ui_v2_bundle_release());
  }
}
