/*
 * Adapts a collector of dialog handlers so it can collect extraction states, looking up each error
 * state's dialog from the view model and forwarding it downstream.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler

import kotlinx.coroutines.flow.FlowCollector

// Maps error states to the dialog to show; any other state emits null.
internal class DocumentDialogCollector(
    private val collector: FlowCollector<GalleroDialogHandler?>,
    private val model: BaseDocumentDataExtractorViewModel,
) : FlowCollector<DocumentExtractionState> {
    override suspend fun emit(value: DocumentExtractionState) {
        val dialog = when (value) {
            DocumentExtractionState.ErrorNoDocument -> model.scanningNoDocumentDialog()
            DocumentExtractionState.ErrorTooLong -> model.scanningTooLongDialog()
            DocumentExtractionState.ErrorUnacceptable -> model.unacceptableDataDialog()
            DocumentExtractionState.ErrorUnknown -> model.unsupportedDataDialog()
            else -> null
        }
        // Called for every state, null included, so each upstream value yields exactly one
        // downstream emission.
        collector.emit(dialog)
    }
}
