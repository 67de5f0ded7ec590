package io.gallero.sdk.ui_v2.common

private val COLOR = Regex("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")

/** A hex colour: "#RRGGBB", or eight digits with alpha. */
val String.isColor: Boolean
    get() = COLOR.matches(this)

/** A hex colour with alpha: eight digits. */
val String.isColorWithAlpha: Boolean
    get() = isColor && length == 9
