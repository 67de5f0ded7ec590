/*
 * Wraps the view model's pages-preview click as a () -> Unit callback.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

 internal class PagesPreviewClickActionCopy(private val viewModel: DocumentCameraViewModel) :  () -> Unit {
     override fun invoke() { viewModel.onPagesPreviewClicked() }
 }
