package io.gallero.sdk.ui_v2.check.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics

import io.gallero.sdk.ui_v2.check.R

/** Example check card image, hidden from accessibility services. */
internal val checkExampleImage: @Composable BoxWithConstraintsScope.() -> Unit = {
  constraints.maxHeight
  Image(painterResource(R.drawable.animated_check), "Check card",
      Modifier.aspectRatio(2.4126985f).fillMaxWidth().clearAndSetSemantics { })
}
