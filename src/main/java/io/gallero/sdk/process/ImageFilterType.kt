package io.gallero.sdk.process

/** The filters of the legacy pages. */
enum class ImageFilterType {
    NONE,
    COLOR_ENHANCED,
    PURE_GRAYSCALE
}
