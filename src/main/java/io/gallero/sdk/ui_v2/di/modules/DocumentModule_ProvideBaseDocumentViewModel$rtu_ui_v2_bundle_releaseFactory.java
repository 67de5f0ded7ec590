/*
 * Supplies the DocumentScannerHostViewModel built by DocumentModule. get passes the stored module
 * to the static helper, which calls the module's method and rejects null. No providers are used,
 * so whether callers share one instance depends on that module method.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;

public final class DocumentModule_ProvideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseFactory implements Factory<DocumentScannerHostViewModel> {
  private final DocumentModule module;

  public DocumentModule_ProvideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseFactory(DocumentModule module) {
    this.module = module;
  }

  @Override
  public DocumentScannerHostViewModel get() {
    return provideBaseDocumentViewModel$rtu_ui_v2_bundle_release(module);
  }

  public static DocumentModule_ProvideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseFactory create(DocumentModule module) {
    return new DocumentModule_ProvideBaseDocumentViewModel$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static DocumentScannerHostViewModel provideBaseDocumentViewModel$rtu_ui_v2_bundle_release(DocumentModule instance) {
    // Throws NullPointerException if the module returns null, rather than handing out a missing
    // host ViewModel.
    return Preconditions.checkNotNullFromProvides(instance.provideBaseDocumentViewModel$rtu_ui_v2_bundle_release());
  }
}
