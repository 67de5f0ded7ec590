/*
 * Delegates to playBleepSound with no further steps of its own.
 */
package io.gallero.sdk.ui_v2.check.screen

internal suspend fun BaseCheckScannerViewModel.playBleepAndWait() {
  playBleepSound()
}
