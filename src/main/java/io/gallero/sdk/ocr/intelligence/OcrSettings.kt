/*
 * Has no fields; the private constructor leaves Builder.build as the only way to make one.
 */
package io.gallero.sdk.ocr.intelligence

class OcrSettings private constructor() {
    class Builder {
        fun build() = OcrSettings()
    }
}
