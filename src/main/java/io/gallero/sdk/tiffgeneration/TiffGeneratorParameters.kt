package io.gallero.sdk.tiffgeneration

/** How TIFFs are made: each image an uncompressed page of its own size. */
class TiffGeneratorParameters {
    companion object {
        @JvmStatic
        fun default(): TiffGeneratorParameters = TiffGeneratorParameters()
    }
}
