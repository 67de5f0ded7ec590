/*
 * Adapts a plain function that takes a CoroutineScope into a suspend function type by forwarding
 * each invoke to it.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import kotlinx.coroutines.CoroutineScope

class CheckPermissionReference(
    private val receiver: (CoroutineScope) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        receiver(scope)
    }
}
