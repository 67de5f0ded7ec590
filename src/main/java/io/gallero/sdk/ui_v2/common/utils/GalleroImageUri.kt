package io.gallero.sdk.ui_v2.common.utils

import android.net.Uri

/**
 * Equality covers both fields, so a uri paired with a new token counts as a different value.
 */
data class GalleroImageUri(
    val uri: Uri,
    val reloadToken: Int = 0, // A different token makes the same image uri load again
)
