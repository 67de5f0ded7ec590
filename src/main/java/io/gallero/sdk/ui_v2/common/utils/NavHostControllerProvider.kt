/*
 * Exposes a composition local through which composables read the NavController provided higher in
 * the tree.
 */
package io.gallero.sdk.ui_v2.common.utils

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.navigation.NavController

/**
 * Reading this without an enclosing provider throws IllegalStateException through error().
 */
val LocalNavControllerProvider: ProvidableCompositionLocal<NavController> =
  compositionLocalOf<NavController> { error("No NavHostController provided") }
