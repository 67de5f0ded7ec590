/*
 * Compose host view implementing BasePolygonView, whose composition waits until setContent
 * supplies content.
 */
package io.gallero.sdk.ui_v2.common.components

import android.content.Context
import android.util.AttributeSet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.AbstractComposeView

import io.gallero.sdk.ui.BasePolygonView

class ArComposeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr), BasePolygonView {

    /**
     * Stays false until setContent runs, so attaching a view with no content creates no
     * composition.
     */
    protected override var shouldCreateCompositionOnAttachedToWindow: Boolean = false
        private set

    /**
     * Kept in snapshot state, so replacing it recomposes Content, and null renders nothing.
     */
    private val content: MutableState<(@Composable () -> Unit)?> = mutableStateOf(null)

    @Composable
    override fun Content() {
        content.value?.invoke()
    }

    override fun getAccessibilityClassName(): CharSequence {
        return this::class.java.name
    }

    fun setContent(content: @Composable () -> Unit) {
        shouldCreateCompositionOnAttachedToWindow = true
        this.content.value = content
        // When the view is detached, AbstractComposeView creates the composition on attach because
        // the flag is now true.
        if (isAttachedToWindow) {
            createComposition()
        }
    }

}
