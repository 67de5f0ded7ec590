package io.gallero.page

/** Where the image of a page came from. */
enum class PageImageSource {
    /** Picked from a file or a PDF. */
    IMPORTED,

    /** Taken by the user with the shutter button. */
    MANUAL_SNAP,

    /** Taken by auto-snapping. */
    AUTO_SNAP;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): PageImageSource = valueOf(json)
    }
}
