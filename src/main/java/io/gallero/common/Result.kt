/*
 * Defines a success-or-failure result whose failures are themselves Throwables, so getOrThrow can
 * throw a Failure directly and callers can catch it by type. Since Failure is a Result<Nothing>,
 * any failure subclass fits any Result<T>.
 */
package io.gallero.common

// Outcome of an operation: either a Success carrying data or a typed Failure.
sealed interface Result<out T> {
    fun errorOrNull(): Failure? = if (this is Failure) this else null
    fun getOrNull(): T? = if (this is Success) data else null
    fun getOrThrow(): T = when (this) {
        is Success -> data
        is Failure -> throw this
    }

    data class Success<T>(val data: T) : Result<T> {
        companion object {
            /**
             * One shared success for operations with no data; JvmStatic lets Java read it without
             * going through Companion.
             */
            @JvmStatic
            val UNIT = Success(Unit)
        }
    }

    /**
     * Extending Throwable is what lets a Failure be thrown out of a block and caught back as a
     * Result value.
     */
    sealed class Failure(message: String) : Throwable(message), Result<Nothing>

    class InvalidArgumentError(message: String) : Failure(message)
    class IoError(message: String) : Failure(message)
    class ComponentUnavailableError(message: String) : Failure(message)
    class IllegalStateError(message: String) : Failure(message)
    class OutOfMemoryError(message: String) : Failure(message)
    class InvalidDataError(message: String) : Failure(message)
    class InvalidImageRefError(message: String) : Failure(message)
    class OperationCanceledError(message: String) : Failure(message)

    class UnknownError(message: String) : Failure(message)
    class NullPointerError(message: String) : Failure(message)
    class TimeoutError(message: String) : Failure(message)
    class InvalidLicenseError(message: String = "License requirements are not satisfied.") :
        Failure(message)
}
