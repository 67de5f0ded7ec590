package io.gallero.sdk.ui_v2.document.screen

import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document

/**
 * Lets screens read the session's document and report a session failure.
 */
interface IDocumentHolder {

    val document: Document

    fun sessionError(
        error: Result.Failure,
    )
}
