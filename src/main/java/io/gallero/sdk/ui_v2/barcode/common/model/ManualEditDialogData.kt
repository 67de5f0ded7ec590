package io.gallero.sdk.ui_v2.barcode.common.model

/** What the count edit dialog edits: the barcode's id, its count and the highest count allowed. */
data class ManualEditDialogData(
    val uuid: String,
    val count: Int,
    val maxCount: Int = Int.MAX_VALUE,
)
