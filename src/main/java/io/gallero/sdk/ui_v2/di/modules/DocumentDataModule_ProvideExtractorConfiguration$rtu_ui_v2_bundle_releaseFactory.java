/*
 * Supplies the DocumentDataExtractorScreenConfiguration built by DocumentDataModule. get passes
 * the stored module to the static helper, which calls the module's method and rejects null. No
 * providers are used, so the value depends only on what that module method returns.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration;

/** Written in dagger-compiler's form (see README: no annotation processor runs). */
public final class DocumentDataModule_ProvideExtractorConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<DocumentDataExtractorScreenConfiguration> {
  private final DocumentDataModule module;

  public DocumentDataModule_ProvideExtractorConfiguration$rtu_ui_v2_bundle_releaseFactory(DocumentDataModule module) {
    this.module = module;
  }

  @Override
  public DocumentDataExtractorScreenConfiguration get() {
    return provideExtractorConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static DocumentDataModule_ProvideExtractorConfiguration$rtu_ui_v2_bundle_releaseFactory create(DocumentDataModule module) {
    return new DocumentDataModule_ProvideExtractorConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static DocumentDataExtractorScreenConfiguration provideExtractorConfiguration$rtu_ui_v2_bundle_release(DocumentDataModule instance) {
    // Throws NullPointerException when the module returns null, so a screen configuration handed
    // out here is not null.
    return Preconditions.checkNotNullFromProvides(instance.provideExtractorConfiguration$rtu_ui_v2_bundle_release());
  }
}
