/*
 * Deserialized request naming a stored document by UUID, with TIFF settings defaulting when
 * absent.
 */
package io.gallero.sdk_wrapper.document.operations.tif

import io.gallero.sdk.tiffgeneration.TiffGeneratorParameters

data class SBDTiffFromDocumentParams(
    val documentUuid: String = "",
    val tiffGeneratorParameters: TiffGeneratorParameters = TiffGeneratorParameters.default(),
)
