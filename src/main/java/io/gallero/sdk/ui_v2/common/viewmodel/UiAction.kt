package io.gallero.sdk.ui_v2.common.viewmodel

/** Something a user did on a screen, handed to its view model. */
interface UiAction
