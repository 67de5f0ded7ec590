/*
 * Holds documents in memory, keyed by result id.
 */
package io.gallero.sdk.docprocessing

import io.gallero.sdk.ui.result.ResultStorage

internal class DocumentStorage : ResultStorage<Document> {

    /**
     * A LinkedHashMap keeps insertion order. A put on an existing id replaces the value but keeps
     * its original position, and a missing id reads as null.
     */
    private val results: MutableMap<String, Document> = LinkedHashMap()

    override fun getAcceptedType(): Class<Document> {
        return Document::class.java
    }

    override fun getResult(resultId: String): Document? {
        return results[resultId]
    }

    override fun putResult(resultId: String, result: Document) {
        results[resultId] = result
    }

    override fun clear(): Unit {
        results.clear()
    }

    /**
     * Removing an id that is not present does nothing.
     */
    override fun removeResult(resultId: String): Unit {
        results.remove(resultId)
    }
}
