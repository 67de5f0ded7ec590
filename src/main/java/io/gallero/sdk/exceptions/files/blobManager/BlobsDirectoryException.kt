/*
 * IOException subtype that exposes its constructor message through an overridden property.
 */
package io.gallero.sdk.exceptions.files.blobManager

import java.io.IOException

class BlobsDirectoryException(override val message: String?) : IOException()
