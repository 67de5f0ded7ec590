/*
 * Defines the camera screen's session contract on top of IDocumentHolder: state the UI observes,
 * suspend actions for navigation, dialogs, image import and page limits, and the mode the camera
 * was opened in. Read-only StateFlows are for observing, while the mutable flows let callers push
 * the preview Uri, the page count and imported Uris. The mode decides whether replace-only steps
 * such as removeOldPageIfReplaceMode act at all.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import io.gallero.sdk.ui_v2.document.screen.IDocumentHolder
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface IDocumentCameraSession : IDocumentHolder {
    val showCancelDialog: StateFlow<Boolean>
    val cameraMode: StateFlow<CameraScreenMode>
    /**
     * Nullable, so it may hold no preview Uri.
     */
    val lastPreviewUriToDisplay: MutableStateFlow<Uri?>
    val pagesCountToDisplay: MutableStateFlow<Int>
    val importedImageUris: MutableSharedFlow<Uri?>
    val documentAnalysisMode: DocumentAnalysisMode?

    suspend fun scanLimit(): Int

    suspend fun showDialog(handler: GalleroDialogHandler)
    suspend fun updateCurrentPreview()
    suspend fun closeCamera()

    suspend fun cameraNavigateAcknowledgement(page: Page, documentFound: Boolean)

    /**
     * Navigate to document review screen or document submission screen
     */
    suspend fun cameraNavigateReviewOrSubmit(pageId: String?)

    /**
     * Removes page from document
     * only if camera is in replace mode
     */
    suspend fun removeOldPageIfReplaceMode()

    /**
     * Imports images
     */
    suspend fun importImages()
    suspend fun pagesLeftToScan(): Int

    /** Specifies with which mode camera is started */
   sealed interface CameraScreenMode {
        /**
         * Common carries no data, so a single data object serves every use.
         */
        data object Common : CameraScreenMode
        /**
         * Add keeps an optional current page id, which may be null.
         */
        data class Add(val currentPageId: String?) : CameraScreenMode
        /**
         * Replace always names the id of the page it targets.
         */
        data class Replace(val pageId: String) : CameraScreenMode
    }
}
