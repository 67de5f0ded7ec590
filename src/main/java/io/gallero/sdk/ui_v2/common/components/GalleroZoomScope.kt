/*
 * Keeps each composed zoom element's window offset and size by page id, updated by
 * sharedZoomImage.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import kotlin.Pair

class GalleroZoomScope {
    val mapOf: MutableMap<String, Pair<Offset, Size>> = mutableMapOf()
}
