package io.gallero.sdk.ui_v2.document.configuration

import android.view.KeyEvent

/**
 * The key handlers that the composition registers under their keys (registerKeyCodeHandler); the
 * Activity hands each key event to them.
 */
class KeyCodeLocalRegister {
    val mappedStrings: MutableMap<String, OnKeyCodeListener> = mutableMapOf()

    /** True when a handler took the event. */
    fun onKeyCode(event: KeyEvent): Boolean = mappedStrings.values.toList().any { it.onKeyCode(event) }
}
