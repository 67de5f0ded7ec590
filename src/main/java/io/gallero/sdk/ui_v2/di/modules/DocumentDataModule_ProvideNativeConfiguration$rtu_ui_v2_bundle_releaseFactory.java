/*
 * Supplies the DocumentDataExtractorNativeConfiguration built by DocumentDataModule. get hands the
 * stored module to the static helper, which calls the module's method and rejects a null result.
 * There are no providers, so the value depends only on that module method.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class DocumentDataModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<DocumentDataExtractorNativeConfiguration> {
  private final DocumentDataModule module;

  public DocumentDataModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(DocumentDataModule module) {
    this.module = module;
  }

  @Override
  public DocumentDataExtractorNativeConfiguration get() {
    return provideNativeConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static DocumentDataModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory create(DocumentDataModule module) {
    return new DocumentDataModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static DocumentDataExtractorNativeConfiguration provideNativeConfiguration$rtu_ui_v2_bundle_release(DocumentDataModule instance) {
    // Throws NullPointerException if the module returns null, rather than giving dependents a null
    // native configuration.
    return Preconditions.checkNotNullFromProvides(instance.provideNativeConfiguration$rtu_ui_v2_bundle_release());
  }
}
