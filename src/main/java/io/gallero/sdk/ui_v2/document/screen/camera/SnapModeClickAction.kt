/*
 * Wraps the view model's snap-mode click as a () -> Unit callback.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

 internal class SnapModeClickAction(private val viewModel: DocumentCameraViewModel) :  () -> Unit {
     override fun invoke() { viewModel.onSnapModeClicked() }
 }
