/*
 * Content-type function that ignores its argument and always returns null.
 */
package io.gallero.sdk.ui_v2.document.components.camera

object NullContentTypeLambda : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
