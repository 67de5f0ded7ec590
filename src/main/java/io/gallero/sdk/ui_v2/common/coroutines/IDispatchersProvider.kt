package io.gallero.sdk.ui_v2.common.coroutines

import kotlin.coroutines.CoroutineContext

/** The coroutine contexts the screens' view models run on. */
interface IDispatchersProvider {
    val main: CoroutineContext
    val background: CoroutineContext
    val io: CoroutineContext
}
