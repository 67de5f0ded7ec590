package io.gallero.sdk.genericdocument

import io.gallero.sdk.image.ImageRef

/**
 * Keeps only type and image, read once at construction; the field itself is not retained.
 */
open class FieldWrapper(field: Field) {
    /**
     * Returns the type of the field.
     */
    val type: FieldType = field.type

    /**
     * Returns the image reference of a field.
     */
    val image: ImageRef? = field.image
}
