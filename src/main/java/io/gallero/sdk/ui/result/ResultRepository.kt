package io.gallero.sdk.ui.result

/** Hands results of one type between screens by id. */
interface ResultRepository<T> {
    fun clear()
    fun getAcceptedType(): Class<T>
    fun removeResult(resultId: String)
    fun addResult(result: T): ResultWrapper<T>
    fun getResult(resultId: String): T?
    fun getResultAndErase(resultId: String): T?
}
