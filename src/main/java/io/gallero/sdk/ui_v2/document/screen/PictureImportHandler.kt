/*
 * Opens the system photo picker for a single image and tints it with the primary palette color
 * from the host configuration. The picked Uri, or null if nothing is picked, goes to the
 * launcher's own result callback, not back through this call.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

class PictureImportHandler(
    private val pictureImportLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val hostViewModel: DocumentScannerHostViewModel
) : suspend (ImportAction) -> Unit {
    override suspend operator fun invoke(param: ImportAction) {
        return pictureImportLauncher.launch(
            PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                .setMaxItems(1)
                .setOrderedSelection(false)
                .setDefaultTab(ActivityResultContracts.PickVisualMedia.DefaultTab.PhotosTab)
                .setAccentColor(hostViewModel.configuration.palette.sbColorPrimary.toAndroid().toLong())
                .build()
        )
    }
}
