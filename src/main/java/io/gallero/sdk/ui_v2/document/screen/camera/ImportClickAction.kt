/*
 * Wraps the view model's import-click handler as a plain () -> Unit callback.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

 internal class ImportClickAction(private val viewModel: DocumentCameraViewModel) :  () -> Unit {
     override fun invoke() { viewModel.onImportClicked() }
 }
