package io.gallero.sdk.persistence.page.legacy.draft

import android.app.Application
import io.gallero.sdk.persistence.page.PageStorageSettings

/** Draft pages in the application's private files directory. */
class InternalDraftPageStorage(application: Application, settings: PageStorageSettings) :
    DraftPageStorage(application.filesDir.resolve("gallero_sdk").resolve("draft_pages"), settings)
