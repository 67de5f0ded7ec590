/*
 * Names a document plus source and target indices, which have no defaults.
 */
package io.gallero.sdk_wrapper.document.operations.document

data class SBDMovePageParams(
    val documentUuid: String = "",
    val fromIndex: Int,
    val toIndex: Int
)
