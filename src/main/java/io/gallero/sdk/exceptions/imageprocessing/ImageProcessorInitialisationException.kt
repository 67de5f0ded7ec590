/*
 * UnsupportedOperationException subtype that exposes its constructor message through an overridden
 * property.
 */
package io.gallero.sdk.exceptions.imageprocessing

class ImageProcessorInitialisationException(override val message: String?) : UnsupportedOperationException()
