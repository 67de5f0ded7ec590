package io.gallero.sdk.ui_v2.common.camera

import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

/** The shutter button was clicked. */
object TakePictureClickAction : UiAction
