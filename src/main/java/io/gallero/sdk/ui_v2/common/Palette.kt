package io.gallero.sdk.ui_v2.common

/** The named colours of the ready-to-use screens; a theme looks them up by name. */
class Palette {
    val namedMap: Map<String, GalleroColor>
        get() = emptyMap()
}
