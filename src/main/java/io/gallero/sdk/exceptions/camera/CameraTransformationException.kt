/*
 * UnsupportedOperationException subtype that holds its message in an overridden property.
 */
package io.gallero.sdk.exceptions.camera

class CameraTransformationException(override val message: String?) : UnsupportedOperationException()
