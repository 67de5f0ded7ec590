/*
 * Supplies the barcode native configuration. Both get() and the static method call
 * BarcodeModule.provideNativeConfiguration$rtu_ui_v2_bundle_release on the held module, and
 * Preconditions.checkNotNullFromProvides turns a null result into a NullPointerException. There is
 * no caching, so each get() calls the module again.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class BarcodeModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<BarcodeNativeConfiguration> {
  private final BarcodeModule module;

  public BarcodeModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(BarcodeModule module) {
    this.module = module;
  }

  @Override
  public BarcodeNativeConfiguration get() {
    return provideNativeConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static BarcodeModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory create(BarcodeModule module) {
    return new BarcodeModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  /**
   * get() delegates here; code that has a module but no factory can also call this directly.
   */
  public static BarcodeNativeConfiguration provideNativeConfiguration$rtu_ui_v2_bundle_release(BarcodeModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideNativeConfiguration$rtu_ui_v2_bundle_release());
  }
}
