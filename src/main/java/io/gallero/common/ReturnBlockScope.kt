/*
 * Receiver for helper blocks; getOrReturn throws a Failure so the enclosing helper returns it.
 */
package io.gallero.common

class ReturnBlockScope {
    inline fun <T> Result<T>.getOrReturn(): T = when (this) {
        is Result.Failure -> throw this
        is Result.Success -> data
    }
}
