/*
 * Click handler that forwards every call to the view model's intro-icon callback.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

internal class IntroIconClickReference(viewModel: DocumentCameraViewModel) :
    () -> Unit by (viewModel::onIntroIconClicked)
