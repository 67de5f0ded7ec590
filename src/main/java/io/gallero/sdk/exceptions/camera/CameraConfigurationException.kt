/*
 * Internal IllegalArgumentException whose nullable message comes from an overridden property.
 */
package io.gallero.sdk.exceptions.camera

internal class CameraConfigurationException(override val message: String?) : IllegalArgumentException()
