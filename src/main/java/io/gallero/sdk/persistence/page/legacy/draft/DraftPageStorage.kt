package io.gallero.sdk.persistence.page.legacy.draft

import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.persistence.page.legacy.LegacyPageStorage
import java.io.File

/** Keeps the legacy pages of a document draft, apart from the other legacy pages. */
abstract class DraftPageStorage(pagesDirectory: File, settings: PageStorageSettings) : LegacyPageStorage(pagesDirectory, settings)
