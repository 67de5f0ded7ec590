/*
 * Applies key to items[index]; out-of-range indices throw IndexOutOfBoundsException.
 */
package io.gallero.sdk.ui_v2.document.components.camera

class IndexedItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
