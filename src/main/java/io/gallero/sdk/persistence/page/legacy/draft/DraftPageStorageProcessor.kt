package io.gallero.sdk.persistence.page.legacy.draft

import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.persistence.page.legacy.PageStorageProcessor

/** Makes the pages of a document draft. */
class DraftPageStorageProcessor(pageStorage: DraftPageStorage, settings: PageStorageSettings, imageFileIOProcessor: ImageFileIOProcessor) :
    PageStorageProcessor(pageStorage, settings, imageFileIOProcessor)
