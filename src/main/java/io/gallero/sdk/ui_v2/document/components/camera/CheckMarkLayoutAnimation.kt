package io.gallero.sdk.ui_v2.document.components.camera

/**
 * The pause after the rise is tied to this value, so changing it changes both.
 */
private const val upAnimationDuration = 250L
private const val delayAnimationDuration = upAnimationDuration
