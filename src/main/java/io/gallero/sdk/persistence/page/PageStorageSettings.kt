/*
 * Settings for page image files, made only through Builder because the constructor is private.
 */
package io.gallero.sdk.persistence.page

class PageStorageSettings private constructor(
    val imageFormat: ImageFormat,
    val addImageFileFormatExtension: Boolean,
    val previewTargetMax: Int
) {
    enum class ImageFormat(val formatExtension: String) {
        JPG(".jpg"),
        PNG(".png")
    }

    class Builder {
        /**
         * Fixed values: JPG, with the extension added, and previews at most 1000 on the longest
         * side.
         */
        fun build() = PageStorageSettings(ImageFormat.JPG, addImageFileFormatExtension = true, previewTargetMax = 1000)
    }
}
