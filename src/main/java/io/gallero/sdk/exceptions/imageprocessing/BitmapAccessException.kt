/*
 * IOException subtype that holds its nullable message in an overridden property.
 */
package io.gallero.sdk.exceptions.imageprocessing

import java.io.IOException

class BitmapAccessException(override val message: String?) : IOException()
