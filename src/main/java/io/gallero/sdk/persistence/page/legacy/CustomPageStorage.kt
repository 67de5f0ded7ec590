package io.gallero.sdk.persistence.page.legacy

import android.app.Application
import io.gallero.sdk.persistence.page.PageStorageSettings
import java.io.File

/** Legacy pages under the SDK files directory that the app chose. */
class CustomPageStorage(application: Application, settings: PageStorageSettings, customSdkFilesPath: String) :
    LegacyPageStorage(File(customSdkFilesPath).resolve("pages"), settings)
