/*
 * Provides functional helpers over Result, and Java sees them in class ResultKt. The map, on and
 * combine helpers run their block at most once inside a fresh ReturnBlockScope, where getOrReturn
 * throws a Failure for early exit. Each catches a thrown Failure and any other Throwable, turning
 * the latter into UnknownError with its message. mapSuccess, mapResult, mapFailure, onSuccess and
 * combineResults return what they catch as the result, while onFailure and onCancellation discard
 * it and return the receiver.
 */
@file:JvmName("ResultKt")

package io.gallero.common

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

fun <T> Result<T>.getOrDefault(defaultValue: T): T =
    if (this is Result.Success) data else defaultValue

/**
 * On Success the inner collection is returned as a list; an outer Failure collapses to an empty
 * list, so a failed outer result and an empty one look the same to the caller.
 */
fun <T> Result<Collection<Result<T>>>.flatmap(): Collection<Result<T>> = when (this) {
    is Result.Success -> data.flatMap { listOf(it) }
    is Result.Failure -> listOf()
}
/**
 * Keeps only the data of Success entries, e.g. [Success(1), IoError, Success(2)] gives [1, 2]; a
 * Success holding null is dropped too, since mapNotNull filters nulls.
 */
fun <T> Collection<Result<T>>.flatSuccesses(): Collection<T> = this.mapNotNull {
    when (it) {
        is Result.Success -> it.data
        is Result.Failure -> null
    }
}

@OptIn(ExperimentalContracts::class)
inline fun <T, R> Result<T>.mapSuccess(
    @BuilderInference block: ReturnBlockScope.(T) -> R
): Result<R> {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    return when (this) {
        is Result.Failure -> this
        is Result.Success -> try {
            // A Failure thrown inside the block, e.g. by getOrReturn, becomes the returned result
            // instead of escaping.
            Result.Success(ReturnBlockScope().block(data))
        } catch (failure: Result.Failure) {
            failure
        } catch (t: Throwable) {
            // Any other exception becomes UnknownError; a throwable with a null message gets the
            // fixed text.
            Result.UnknownError(message = t.message ?: "Unknown error")
        }
    }
}

@OptIn(ExperimentalContracts::class)
inline fun <T, R> Result<T>.mapResult(
    @BuilderInference block: ReturnBlockScope.(Result<T>) -> Result<R>
): Result<R> {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    return try {
        // Unlike mapSuccess, the block sees the whole Result, failures included, and returns a
        // Result itself, so it runs for both outcomes.
        block(ReturnBlockScope(), this)
    } catch (failure: Result.Failure) {
        failure
    } catch (t: Throwable) {
        Result.UnknownError(message = t.message ?: "Unknown error")
    }
}

@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalContracts::class)
inline fun <T, R> Result<T>.mapFailure(
    @BuilderInference block: ReturnBlockScope.(Result.Failure) -> R
): Result<R> {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    return when (this) {
        is Result.Success -> this as Result<R>
        is Result.Failure -> try {
            Result.Success(ReturnBlockScope().block(this))
        } catch (failure: Result.Failure) {
            failure
        } catch (t: Throwable) {
            Result.UnknownError(message = t.message ?: "Unknown error")
        }
    }
}

@OptIn(ExperimentalContracts::class)
inline fun <T> Result<T>.onSuccess(
    @BuilderInference block: ReturnBlockScope.(T) -> Unit
): Result<T> {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    return when (this) {
        is Result.Failure -> this
        is Result.Success -> try {
            ReturnBlockScope().block(data)
            // The block's own outcome is ignored on success; the original result is returned so
            // calls can be chained.
            this
        } catch (failure: Result.Failure) {
            // a failure raised inside the block is returned in place of the result
            failure
        } catch (t: Throwable) {
            Result.UnknownError(message = t.message ?: "Unknown error")
        }
    }
}

@OptIn(ExperimentalContracts::class)
inline fun <T> Result<T>.onFailure(
    @BuilderInference block: ReturnBlockScope.(Result.Failure) -> Unit
): Result<T> {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    // errors raised inside the block are not propagated; the original result is returned
    when (this) {
        is Result.Success -> run {}
        is Result.OperationCanceledError -> run {}
        is Result.Failure -> try {
            // Cancellation is excluded above, so this block never runs for canceled operations;
            // those are handled by onCancellation.
            ReturnBlockScope().block(this)
        } catch (failure: Result.Failure) {
            failure
        } catch (t: Throwable) {
            Result.UnknownError(message = t.message ?: "Unknown error")
        }
    }
    return this
}

@OptIn(ExperimentalContracts::class)
inline fun <T> Result<T>.onCancellation(
    @BuilderInference block: ReturnBlockScope.(Result.OperationCanceledError) -> Unit
): Result<T> {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    // errors raised inside the block are not propagated; the original result is returned
    when (this) {
        is Result.Failure -> if (this is Result.OperationCanceledError) try {
            // Only OperationCanceledError reaches the block; other failures and successes pass
            // through untouched.
            ReturnBlockScope().block(this)
        } catch (failure: Result.Failure) {
            failure
        } catch (t: Throwable) {
            Result.UnknownError(message = t.message ?: "Unknown error")
        }
        is Result.Success -> run {}
    }
    return this
}

@OptIn(ExperimentalContracts::class)
inline fun <T1, T2, R> combineResults(
    p1: Result<T1>,
    p2: Result<T2>,
    @BuilderInference block: ReturnBlockScope.(T1, T2) -> Result<R>,
): Result<R> {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    // Inputs are checked in order, so the first failure wins, e.g. p1 IoError and p2 TimeoutError
    // gives the IoError, and the block never runs.
    when (p1) {
        is Result.Failure -> return p1
        is Result.Success -> {
            when (p2) {
                is Result.Failure -> return p2
                is Result.Success -> return try {
                    // The block returns a Result itself, so it can fail without throwing.
                    ReturnBlockScope().block(p1.data, p2.data)
                } catch (failure: Result.Failure) {
                    failure
                } catch (t: Throwable) {
                    Result.UnknownError(message = t.message ?: "Unknown error")
                }
            }
        }
    }
}
@OptIn(ExperimentalContracts::class)
inline fun <T1, T2, T3, R> combineResults(
    p1: Result<T1>,
    p2: Result<T2>,
    p3: Result<T3>,
    @BuilderInference block: ReturnBlockScope.(T1, T2, T3) -> Result<R>,
): Result<R> {
    contract {
        callsInPlace(block, InvocationKind.AT_MOST_ONCE)
    }
    // Same left-to-right short-circuit as the two-argument form, extended to a third input.
    when (p1) {
        is Result.Failure -> return p1
        is Result.Success -> {
            when (p2) {
                is Result.Failure -> return p2
                is Result.Success -> {
                    when (p3) {
                        is Result.Failure -> return p3
                        is Result.Success -> return try {
                            ReturnBlockScope().block(p1.data, p2.data, p3.data)
                        } catch (failure: Result.Failure) {
                            failure
                        } catch (t: Throwable) {
                            Result.UnknownError(message = t.message ?: "Unknown error")
                        }
                    }
                }
            }
        }
    }
}
