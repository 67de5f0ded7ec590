package io.gallero.sdk.barcode

/** Which of the engine's barcode decoders runs. */
enum class BarcodeScannerEngineMode {
    LEGACY, NEXT_GEN;

    companion object {
        @JvmStatic
        fun fromJson(value: String): BarcodeScannerEngineMode = valueOf(value)
    }
}
