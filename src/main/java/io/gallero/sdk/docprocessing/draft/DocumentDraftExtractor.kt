package io.gallero.sdk.docprocessing.draft

/** Splits scanned pages into document drafts; the application hands one to the initializer. */
interface DocumentDraftExtractor
