package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow. Each collect call subscribes to source again, wrapping the collector in a new
 * MappedBooleanCollector.
 */
internal class MappedBooleanFlow(
    private val source: Flow<Any?>,
    private val model: MultipleScanningUseCaseViewModel
): Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(
            MappedBooleanCollector(
                collector = collector,
                model = model
            )
        )
    }
}

/**
 * Hands on, for each count it receives, whether the list may be submitted: a count above zero,
 * or any count when the use case allows an empty submission.
 */
internal class MappedBooleanCollector(
    private val collector: FlowCollector<Boolean>,
    private val model: MultipleScanningUseCaseViewModel
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        collector.emit((value as Int) > 0 || (model.configuration.useCase as MultipleScanningMode).allowEmptySubmission)
    }
}
