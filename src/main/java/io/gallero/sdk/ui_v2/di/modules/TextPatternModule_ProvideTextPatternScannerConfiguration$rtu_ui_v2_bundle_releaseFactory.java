/*
 * Supplies the text pattern scanner screen configuration from the TextPatternModule held in the
 * field, wrapped as a Factory so it can be pulled through a Provider. Every get() calls the module
 * again, and nothing here keeps the value.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class TextPatternModule_ProvideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<TextPatternScannerScreenConfiguration> {
  private final TextPatternModule module;

  public TextPatternModule_ProvideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(TextPatternModule module) {
    this.module = module;
  }

  @Override
  public TextPatternScannerScreenConfiguration get() {
    return provideTextPatternScannerConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static TextPatternModule_ProvideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseFactory create(TextPatternModule module) {
    return new TextPatternModule_ProvideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static TextPatternScannerScreenConfiguration provideTextPatternScannerConfiguration$rtu_ui_v2_bundle_release(TextPatternModule instance) {
    // A null returned by the module throws NullPointerException here, so the configuration is
    // never null for its users.
    return Preconditions.checkNotNullFromProvides(instance.provideTextPatternScannerConfiguration$rtu_ui_v2_bundle_release());
  }
}
