/*
 * Supplies the back arrow drawable from the common resources as a Painter for composables.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import io.gallero.sdk.ui_v2.common.R

@Composable
internal fun BackArrowPainter(): Painter =
    painterResource(R.drawable.arrow_back_24px)
