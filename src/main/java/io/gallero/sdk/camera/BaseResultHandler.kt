package io.gallero.sdk.camera

import io.gallero.common.Result

/**
 * Receives what a frame handler's scanner found in one camera frame.
 */
fun interface BaseResultHandler<T> {
    /**
     * @return true if the handler has taken care of the frame.
     */
    fun handle(result: Result<T>, frame: FrameHandler.Frame): Boolean
}
