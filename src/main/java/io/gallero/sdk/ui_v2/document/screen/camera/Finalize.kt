/*
 * Scanning state that carries one Page; BusyStateCollector maps it to not busy.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.docprocessing.Page

data class Finalize(val page: Page) : ScanningState()
