package io.gallero.sdk.persistence.document

import android.app.Application
import java.io.File

/** Documents under the SDK files directory that the app chose. */
class CustomDocumentStorage(application: Application, customSdkFilesPath: String) :
    DocumentStorage(File(customSdkFilesPath).resolve("documents"))
