package io.gallero.sdk.documentscanner

import io.gallero.common.Result

/**
 * Handle an instance of the document enhancer.
 */
interface IDocumentEnhancerFactory {
    /**
     * Creation comes wrapped in a Result, so callers must check it for failure.
     */
    fun create(): Result<DocumentEnhancer>
}
