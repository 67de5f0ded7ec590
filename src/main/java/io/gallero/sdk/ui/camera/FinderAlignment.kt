package io.gallero.sdk.ui.camera

/** Where the finder sits in the free space that the view leaves it, along each axis. */
interface FinderAlignment {
    fun interface Vertical {
        /** The finder's offset, in pixels, in a free [space] of that height. */
        fun align(finderHeight: Int, space: Int): Int
    }

    fun interface Horizontal {
        /** The finder's offset, in pixels, in a free [space] of that width. */
        fun align(finderWidth: Int, space: Int): Int
    }
}
