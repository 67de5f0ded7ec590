package io.gallero.sdk.ui.result

/** Names a result kept in a [ResultRepository]. */
data class ResultWrapper<T>(val id: String, val type: Class<T>)
