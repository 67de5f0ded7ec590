/*
 * Supplies the DocumentNativeConfiguration built by DocumentBaseModule. get hands the stored
 * module to the static helper, which calls the module's method and rejects null; with no providers
 * involved, what comes back depends only on that module method.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration;

public final class DocumentBaseModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<DocumentNativeConfiguration> {
  private final DocumentBaseModule module;

  public DocumentBaseModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(DocumentBaseModule module) {
    this.module = module;
  }

  @Override
  public DocumentNativeConfiguration get() {
    return provideNativeConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static DocumentBaseModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory create(DocumentBaseModule module) {
    return new DocumentBaseModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static DocumentNativeConfiguration provideNativeConfiguration$rtu_ui_v2_bundle_release(DocumentBaseModule instance) {
    // A null from the module becomes a NullPointerException here rather than a null configuration
    // for whatever depends on it.
    return Preconditions.checkNotNullFromProvides(instance.provideNativeConfiguration$rtu_ui_v2_bundle_release());
  }
}
