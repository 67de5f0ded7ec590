/*
 * Holds the image and scanner configuration for one check recognition; either defaults to a new
 * instance when omitted.
 */
package io.gallero.sdk_wrapper.document.operations.recognizers.check

import io.gallero.sdk.check.CheckScannerConfiguration
import io.gallero.sdk_wrapper.arguments.SBImageInput

class SBDCheckRecognizeOnImageArgs(
    val image: SBImageInput = SBImageInput(),
    val configuration: CheckScannerConfiguration = CheckScannerConfiguration()
)
