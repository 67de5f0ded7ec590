/*
 * Maps an index to its item's content type via the given function.
 */
package io.gallero.sdk.ui_v2.document.components.camera

class IndexedItemContentTypeLambda(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
