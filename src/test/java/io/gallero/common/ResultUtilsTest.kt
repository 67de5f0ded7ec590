/*
 * Tests the Result helpers mapSuccess, flatSuccesses and onSuccess. Calling getOrReturn on a
 * failure inside the block ends the block with that failure. A throwable raised in the block comes
 * back as an UnknownError.
 */
package io.gallero.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultUtilsTest {

    @Test
    fun mapSuccessStopsAtTheFirstFailureAndWrapsThrowables() {
        val failure: Result<Int> = Result.IoError("disk")
        // failure.getOrReturn() leaves the block early, so mapSuccess returns the IoError itself,
        // with its "disk" message kept, instead of a Success.
        val early = Result.Success(2).mapSuccess { it + failure.getOrReturn() }
        assertTrue(early is Result.IoError)
        assertEquals("disk", (early as Result.Failure).message)

        val thrown = Result.Success(2).mapSuccess<Int, Int> { throw IllegalStateException() }
        assertTrue(thrown is Result.UnknownError)
        assertEquals("Unknown error", (thrown as Result.Failure).message)

        assertEquals(Result.Success(6), Result.Success(2).mapSuccess { it * 3 })
        // flatSuccesses drops failures and keeps the successes' data in order, so [Success(1),
        // failure, Success(3)] gives [1, 3].
        assertEquals(listOf(1, 3), listOf(Result.Success(1), failure, Result.Success(3)).flatSuccesses())
    }

    @Test
    fun onSuccessReturnsAFailureRaisedInsideTheBlock() {
        val failure: Result<Int> = Result.IoError("disk")
        // onSuccess follows the same early-exit rule as mapSuccess and returns the failure raised
        // in its block.
        val result = Result.Success(2).onSuccess { failure.getOrReturn() }
        assertTrue(result is Result.IoError)
    }
}
