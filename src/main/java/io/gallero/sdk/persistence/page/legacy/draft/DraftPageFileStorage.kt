package io.gallero.sdk.persistence.page.legacy.draft

import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.legacy.PageFileStorage

/** The pages of a document draft. */
class DraftPageFileStorage(pageStorageProcessor: DraftPageStorageProcessor, pageStorage: DraftPageStorage, fileIOProcessor: FileIOProcessor) :
    PageFileStorage(pageStorageProcessor, pageStorage, fileIOProcessor)
