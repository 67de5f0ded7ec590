package io.gallero.sdk.ui_v2.barcode.common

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
