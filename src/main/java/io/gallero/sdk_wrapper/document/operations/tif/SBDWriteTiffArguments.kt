/*
 * Deserialized request for writing images to TIFF; an empty images list makes SBDTiff throw
 * NoImages.
 */
package io.gallero.sdk_wrapper.document.operations.tif

import io.gallero.sdk.tiffgeneration.TiffGeneratorParameters
import io.gallero.sdk_wrapper.arguments.SBImageInput

data class SBDWriteTiffArguments(
    val images: List<SBImageInput> = emptyList(),
    val tiffGeneratorParameters: TiffGeneratorParameters = TiffGeneratorParameters.default()
)
