/*
 * Holds the options for adding pages: document detection (on by default), straightening
 * parameters, and optional filters and insertion index, both null unless given.
 */
package io.gallero.sdk_wrapper.document.operations.document

import io.gallero.sdk.documentscanner.DocumentStraighteningParameters
import io.gallero.sdk.imageprocessing.ParametricFilter

data class SBDAddPageOnDocumentOptions
constructor(
    val documentDetection: Boolean = true,
    val straighteningParameters: DocumentStraighteningParameters =
        DocumentStraighteningParameters(),
    val filters: List<ParametricFilter>? = null,
    val index: Int? = null
)
