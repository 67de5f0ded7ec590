package io.gallero.sdk.ui_v2.document.configuration

import android.view.KeyEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

val LocalKeyCodeProvider = compositionLocalOf<KeyCodeLocalRegister> { KeyCodeLocalRegister() }

@Composable
fun Modifier.registerKeyCodeHandler(
    key: String,
    onKeyCode: (event: KeyEvent) -> Boolean
): Modifier {
    val keyCodeLocalRegister = LocalKeyCodeProvider.current
    // The effect restarts when the register, key or handler changes. A handler under an existing key replaces the
    // earlier one, and disposal removes that key's entry.
    DisposableEffect(key1 = keyCodeLocalRegister, key2 = key, key3 = onKeyCode, effect = remember(keyCodeLocalRegister, key, onKeyCode) {
        {
            keyCodeLocalRegister.mappedStrings[key] = OnKeyCodeListener(onKeyCode)
            onDispose { keyCodeLocalRegister.mappedStrings.remove(key) }
        }
    }
    )
    return this
}
