package io.gallero.sdk.persistence.page.legacy

import android.app.Application
import io.gallero.sdk.persistence.page.PageStorageSettings

/** Legacy pages in the application's private files directory. */
class InternalPageStorage(application: Application, settings: PageStorageSettings) :
    LegacyPageStorage(application.filesDir.resolve("gallero_sdk").resolve("pages"), settings)
