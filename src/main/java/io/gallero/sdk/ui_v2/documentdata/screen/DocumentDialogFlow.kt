/*
 * Turns extraction states into dialog handlers for the given view model, one handler or null per
 * state.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DocumentDialogFlow(
    private val upstream: Flow<DocumentExtractionState>,
    private val model: BaseDocumentDataExtractorViewModel
) : Flow<GalleroDialogHandler?> {

    /**
     * Each collect call collects upstream once through a new DocumentDialogCollector.
     */
    override suspend fun collect(collector: FlowCollector<GalleroDialogHandler?>) {
        upstream.collect(DocumentDialogCollector(collector, model))
    }
}
