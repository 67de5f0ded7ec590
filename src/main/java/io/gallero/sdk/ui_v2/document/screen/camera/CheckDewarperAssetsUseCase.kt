/*
 * Runs the document enhancer asset check only when straightening is configured, and turns a
 * GradleDependencyException into a ComponentUnavailableError result instead of letting it
 * propagate.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.common.Result
import io.gallero.sdk.di.AssetDependencyStandaloneChecker
import io.gallero.sdk.documentscanner.DocumentStraighteningMode
import io.gallero.sdk.documentscanner.DocumentStraighteningParameters
import io.gallero.sdk.exceptions.base.GradleDependencyException

class CheckDewarperAssetsUseCase(
    private val straighteningConfig: DocumentStraighteningParameters?
) {
    fun checkAssetPresence(): Result<Unit> {
        return try {
            // A null config or NONE mode skips the check entirely and returns Success.
            if (straighteningConfig != null
                && straighteningConfig.straighteningMode != DocumentStraighteningMode.NONE
            ) {
                AssetDependencyStandaloneChecker.docEnhancerChecker.check()
            }
            Result.Success(Unit)
        } catch (e: GradleDependencyException) {
            // Uses fixed text when the exception carries no message.
            Result.ComponentUnavailableError(e.message ?: "Unknown error")
        }
    }
}
