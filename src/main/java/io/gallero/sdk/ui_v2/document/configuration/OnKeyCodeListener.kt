/*
 * Wraps a key-event callback whose default handler returns false for every event.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.view.KeyEvent

class OnKeyCodeListener(val onKeyCode: (event: KeyEvent) -> Boolean = { _ -> false })
