package io.gallero.sdk_wrapper.arguments

import io.gallero.sdk.image.ImageRef
import io.gallero.sdk_wrapper.extensions.toImageRef
import io.gallero.sdk_wrapper.extensions.toValidUri

/**
 * An image as the caller names it: an image file, or an ImageRef given by its unique ID or as an
 * encoded buffer (the forms ImageRef.toJson writes).
 */
class SBImageInput(
    val imageFileUri: String? = null,
    val uniqueId: String? = null,
    val buffer: String? = null,
) {
    /** The reference to the image, made at the first read; the caller closes it. */
    @delegate:Transient
    val imageRef: ImageRef by lazy {
        imageFileUri?.toValidUri()?.toImageRef()
            ?: ImageRef.fromJson(mapOf("uniqueId" to uniqueId, "buffer" to buffer).filterValues { it != null })
    }
}
