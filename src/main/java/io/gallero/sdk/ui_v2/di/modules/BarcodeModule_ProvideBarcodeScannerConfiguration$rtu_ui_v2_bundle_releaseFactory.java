/*
 * Lets Dagger obtain the barcode screen configuration from a BarcodeModule: get delegates to the
 * static method, which calls the module's provide method and throws NullPointerException if it
 * returns null. Nothing is cached, so each get asks the module again; a component wanting one
 * configuration per graph wraps the factory in DoubleCheck, as the MRZ component does with its
 * own.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class BarcodeModule_ProvideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<BarcodeScannerScreenConfiguration> {
  private final BarcodeModule module;

  public BarcodeModule_ProvideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(BarcodeModule module) {
    this.module = module;
  }

  @Override
  public BarcodeScannerScreenConfiguration get() {
    return provideBarcodeScannerConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static BarcodeModule_ProvideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseFactory create(BarcodeModule module) {
    return new BarcodeModule_ProvideBarcodeScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static BarcodeScannerScreenConfiguration provideBarcodeScannerConfiguration$rtu_ui_v2_bundle_release(BarcodeModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBarcodeScannerConfiguration$rtu_ui_v2_bundle_release());
  }
}
