package io.gallero.sdk.entity

/** The record of a generated document file. */
class Document {
    var id: String = ""
    var name: String = ""
    var pagesCount: Int = 0
    var size: Long = 0
    var thumbnailUri: String? = null
}
