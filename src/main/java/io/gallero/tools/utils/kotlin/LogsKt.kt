package io.gallero.tools.utils.kotlin

import kotlin.reflect.KClass

/**
 * Log tag of class, limited to 23 characters.
 */
@Deprecated(level = DeprecationLevel.ERROR, message = "Use `KClass<*>.lT` instead")
internal inline val KClass<*>.logTag: String get() = java.simpleName.take(23)

/**
 * Simple name.
 */
internal inline val KClass<*>.sN get() = simpleName

/**
 * Simple name of the class of the object passed as receiver.
 */
internal inline val Any?.sN get() = this?.let { this::class.sN  }

/**
 * Log tag of class.
 */
internal inline val KClass<*>.lT get() = sN?.take(23) ?: "anonymous-class-logTag"

/**
 * Log tag of the class of the object passed as receiver.
 */
internal inline val Any?.lT get() = this?.let { this::class.lT  } ?: "null-object-logTag"
