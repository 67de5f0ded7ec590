package io.gallero.sdk.ui.result

/** Keeps results of one type by id. */
interface ResultStorage<T> {
    fun getAcceptedType(): Class<T>
    fun getResult(resultId: String): T?
    fun putResult(resultId: String, result: T)
    fun clear()
    fun removeResult(resultId: String)
}
