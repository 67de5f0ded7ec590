/*
 * Wraps an upstream flow so that collecting it yields the busy flag BusyStateCollector computes
 * for each emission.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BusyStateFlow(private val upstream: Flow<*>) : Flow<Boolean?> {
    /**
     * Each collect call collects upstream again through a fresh BusyStateCollector.
     */
    override suspend fun collect(collector: FlowCollector<Boolean?>) =
        upstream.collect(BusyStateCollector(collector))
}
