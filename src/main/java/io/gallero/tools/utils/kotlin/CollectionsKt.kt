package io.gallero.tools.utils.kotlin

/**
 * Runs the given [block][block] with the non-empty collection.
 *
 * @return the collection, or `null`, if the collection is empty.
 */
internal inline fun <T> Collection<T>.takeIfNotEmpty(block: (Collection<T>) -> Unit): Collection<T>? =
    takeUnless { it.isEmpty() }?.also(block)
