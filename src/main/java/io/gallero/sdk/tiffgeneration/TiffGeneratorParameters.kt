package io.gallero.sdk.tiffgeneration

/** How TIFFs are made: each image a page of its own size, LZW compressed. */
class TiffGeneratorParameters {
    companion object {
        @JvmStatic
        fun default(): TiffGeneratorParameters = TiffGeneratorParameters()
    }
}
