/*
 * Adapts an in-memory ResultStorage of Document objects to the ResultRepository interface. Each
 * document is keyed by its uuid, and every call is forwarded to the storage.
 */
package io.gallero.sdk.docprocessing

import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.result.ResultStorage
import io.gallero.sdk.ui.result.ResultWrapper

internal class DocumentRepository(val storage: ResultStorage<Document>) : ResultRepository<Document> {

    override fun clear() {
        storage.clear()
    }

    override fun getAcceptedType(): Class<Document> {
        return Document::class.java
    }

    override fun removeResult(resultId: String) {
        storage.removeResult(resultId)
    }

    override fun addResult(result: Document): ResultWrapper<Document> {
        storage.putResult(result.uuid, result)
        // The wrapper carries only the uuid and the type, and that uuid is the key getResult
        // expects later.
        return ResultWrapper(result.uuid, Document::class.java)
    }

    override fun getResult(resultId: String): Document? {
        return storage.getResult(resultId)
    }

    /**
     * The entry is read before it is removed, so the caller receives whatever was stored while the
     * entry is erased in the same call.
     */
    override fun getResultAndErase(resultId: String): Document? {
        val result = getResult(resultId)
        removeResult(resultId)
        return result
    }
}
