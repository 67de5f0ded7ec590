/*
 * Supplies the arguments Bundle built by DocumentModule. get passes the stored module to the
 * static helper, which calls the module's method and rejects a null Bundle.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.os.Bundle;

public final class DocumentModule_ProvideArgumentsBundle$rtu_ui_v2_bundle_releaseFactory implements Factory<Bundle> {
  private final DocumentModule module;

  public DocumentModule_ProvideArgumentsBundle$rtu_ui_v2_bundle_releaseFactory(DocumentModule module) {
    this.module = module;
  }

  @Override
  public Bundle get() {
    return provideArgumentsBundle$rtu_ui_v2_bundle_release(module);
  }

  public static DocumentModule_ProvideArgumentsBundle$rtu_ui_v2_bundle_releaseFactory create(DocumentModule module) {
    return new DocumentModule_ProvideArgumentsBundle$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static Bundle provideArgumentsBundle$rtu_ui_v2_bundle_release(DocumentModule instance) {
    // A null Bundle from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideArgumentsBundle$rtu_ui_v2_bundle_release());
  }
}
