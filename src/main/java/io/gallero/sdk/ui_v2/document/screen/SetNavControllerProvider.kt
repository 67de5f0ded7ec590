/*
 * Stores the nav controller in the host through a weak reference, so this field does not keep the
 * controller from being garbage collected.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.navigation.NavHostController
import java.lang.ref.WeakReference

internal suspend fun setNavControllerProvider(hostViewModel: DocumentScannerHostViewModel, navController: NavHostController) {
    hostViewModel.navControllerProvider = WeakReference(navController)
}
