package io.gallero.sdk.ui_v2.common.components

/** How a button is drawn: filled shape, outline only, or text only. */
enum class GalleroButtonType { Shape, Outlined, Text }
