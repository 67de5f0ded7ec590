/*
 * Open IOException subtype that other exceptions can extend, with an overridden message.
 */
package io.gallero.sdk.exceptions.files.blobManager

import java.io.IOException

open class BlobsException(override val message: String?) : IOException()
