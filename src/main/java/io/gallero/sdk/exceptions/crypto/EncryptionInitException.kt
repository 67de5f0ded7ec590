/*
 * Internal unchecked exception whose nullable message overrides the superclass one.
 */
package io.gallero.sdk.exceptions.crypto

internal class EncryptionInitException(override val message: String?) : RuntimeException()
