/*
 * Supplies the credit card native configuration. get() and the static method call
 * CreditCardModule.provideNativeConfiguration$rtu_ui_v2_bundle_release on the held module, and
 * Preconditions.checkNotNullFromProvides converts a null result into a NullPointerException. No
 * value is stored, so each get() calls the module again.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class CreditCardModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<CreditCardNativeConfiguration> {
  private final CreditCardModule module;

  public CreditCardModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(CreditCardModule module) {
    this.module = module;
  }

  @Override
  public CreditCardNativeConfiguration get() {
    return provideNativeConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static CreditCardModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory create(CreditCardModule module) {
    return new CreditCardModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  /**
   * Static form behind get(); callers that have only a module instance can call it directly.
   */
  public static CreditCardNativeConfiguration provideNativeConfiguration$rtu_ui_v2_bundle_release(CreditCardModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideNativeConfiguration$rtu_ui_v2_bundle_release());
  }
}
