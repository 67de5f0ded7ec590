/*
 * Emits an imported image URI, or null, to the host's importedImageUris, suspending while emit
 * does.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.net.Uri

internal suspend fun emitPictureImportUri(hostViewModel: DocumentScannerHostViewModel, uri: Uri?) {
    hostViewModel.importedImageUris.emit(uri)
}
