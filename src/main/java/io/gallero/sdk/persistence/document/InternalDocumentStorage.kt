package io.gallero.sdk.persistence.document

import android.app.Application

/** Documents in the application's private files directory. */
class InternalDocumentStorage(application: Application) :
    DocumentStorage(application.filesDir.resolve("gallero_sdk").resolve("documents"))
