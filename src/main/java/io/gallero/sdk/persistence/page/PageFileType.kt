package io.gallero.sdk.persistence.page

/** The image files that a page keeps. */
enum class PageFileType {
    /** The image as it was taken or imported. */
    ORIGINAL,

    /** The cropped or straightened image, before filters. */
    UNFILTERED_DOCUMENT,

    /** The cropped or straightened image with the filters applied. */
    DOCUMENT
}
