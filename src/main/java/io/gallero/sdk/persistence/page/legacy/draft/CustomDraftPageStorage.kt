package io.gallero.sdk.persistence.page.legacy.draft

import android.app.Application
import io.gallero.sdk.persistence.page.PageStorageSettings
import java.io.File

/** Draft pages under the SDK files directory that the app chose. */
class CustomDraftPageStorage(application: Application, settings: PageStorageSettings, customSdkFilesPath: String) :
    DraftPageStorage(File(customSdkFilesPath).resolve("draft_pages"), settings)
