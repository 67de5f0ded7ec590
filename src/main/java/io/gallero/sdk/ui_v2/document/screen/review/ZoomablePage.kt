/*
 * Immutable pairing of a page identifier with its image URI.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.net.Uri
import androidx.compose.runtime.Immutable

@Immutable
data class ZoomablePage(val uuid: String, val uri: Uri)
