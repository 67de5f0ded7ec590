/*
 * Supplies the credit card scanner screen configuration. get() delegates to the static method,
 * which calls CreditCardModule.provideCreditCardScannerConfiguration$rtu_ui_v2_bundle_release on
 * the stored module. Preconditions.checkNotNullFromProvides turns a null return into a
 * NullPointerException. The factory keeps no copy, so every get() reaches the module.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class CreditCardModule_ProvideCreditCardScannerConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<CreditCardScannerScreenConfiguration> {
  private final CreditCardModule module;

  public CreditCardModule_ProvideCreditCardScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(CreditCardModule module) {
    this.module = module;
  }

  @Override
  public CreditCardScannerScreenConfiguration get() {
    return provideCreditCardScannerConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static CreditCardModule_ProvideCreditCardScannerConfiguration$rtu_ui_v2_bundle_releaseFactory create(CreditCardModule module) {
    return new CreditCardModule_ProvideCreditCardScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  /**
   * Static variant that takes the module as an argument; get() goes through here.
   */
  public static CreditCardScannerScreenConfiguration provideCreditCardScannerConfiguration$rtu_ui_v2_bundle_release(CreditCardModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCreditCardScannerConfiguration$rtu_ui_v2_bundle_release());
  }
}
