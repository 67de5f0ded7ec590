/*
 * Maps the main, background and io contexts to the standard kotlinx dispatchers.
 */
package io.gallero.sdk.ui_v2.common.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

class DispatchersProvider : IDispatchersProvider {
    override val main: CoroutineContext = Dispatchers.Main
    /**
     * Background work goes to the Default pool, which is meant for CPU-bound tasks.
     */
    override val background: CoroutineContext = Dispatchers.Default
    override val io: CoroutineContext = Dispatchers.IO
}
