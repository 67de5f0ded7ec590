/*
 * Gives the component the MRZ native configuration from its MrzModule as a Factory. Each get()
 * calls the module method anew, and no value is kept here.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class MrzModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<MrzNativeConfiguration> {
  private final MrzModule module;

  public MrzModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(MrzModule module) {
    this.module = module;
  }

  @Override
  public MrzNativeConfiguration get() {
    return provideNativeConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static MrzModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory create(MrzModule module) {
    return new MrzModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static MrzNativeConfiguration provideNativeConfiguration$rtu_ui_v2_bundle_release(MrzModule instance) {
    // The module's result passes through checkNotNullFromProvides, so a null throws
    // NullPointerException rather than reaching whoever asked for it.
    return Preconditions.checkNotNullFromProvides(instance.provideNativeConfiguration$rtu_ui_v2_bundle_release());
  }
}
