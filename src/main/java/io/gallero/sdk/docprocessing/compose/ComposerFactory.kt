package io.gallero.sdk.docprocessing.compose

import io.gallero.sdk.entity.Document

/** Chooses the composer of a document: the [SimpleComposer] for every document. */
class ComposerFactory(private val simpleComposer: SimpleComposer) {
    fun composerForDocument(document: Document): SimpleComposer = simpleComposer
}
