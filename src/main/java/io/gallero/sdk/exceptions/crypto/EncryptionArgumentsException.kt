/*
 * Internal IllegalStateException that carries its message through an overridden, nullable
 * property.
 */
package io.gallero.sdk.exceptions.crypto

internal class EncryptionArgumentsException(override val message: String?) : IllegalStateException()
