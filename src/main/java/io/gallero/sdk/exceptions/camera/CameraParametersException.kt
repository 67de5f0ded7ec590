/*
 * Checked exception that exposes its constructor message through an overridden property.
 */
package io.gallero.sdk.exceptions.camera

class CameraParametersException(override val message: String?) : Exception()
