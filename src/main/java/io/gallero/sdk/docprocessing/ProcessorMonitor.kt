package io.gallero.sdk.docprocessing

/** Told when an object has been processed. */
interface ProcessorMonitor<T> {
    fun onProcessed(objectToProcess: T)
}
