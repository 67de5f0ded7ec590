/*
 * Turns a content Uri into an ImageRef and returns that result whether it succeeded or failed. On
 * success, saving and analysis start in the view model's scope on its background dispatcher, so
 * the save isn't tied to the caller's coroutine.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri

import androidx.lifecycle.viewModelScope

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.util.toImageRef

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ImportedImagesLoader(
    private val uri: Uri,
    private val model: DocumentCameraViewModel
) {

    suspend operator fun invoke(scope: CoroutineScope): Result<ImageRef> =
        when (val imageRefResult = uri.toImageRef(model.contentResolver)) {
            is Result.Failure -> {
                // A cancellation is ignored silently, while every other failure goes to the view
                // model's failure handler but is still returned.
                when (imageRefResult) {
                    is Result.OperationCanceledError -> Unit
                    else -> model.handleFailure(imageRefResult)
                }
                imageRefResult
            }
            is Result.Success -> {
                val imageRef = imageRefResult.data
                // Saving is launched in the background without waiting for it to finish.
                model.viewModelScope.launch(model.backgroundDispatcher) {
                    ImportedImageSaver(
                        model, imageRef,
                    ).invoke()
                }
                imageRefResult
            }
        }
}
