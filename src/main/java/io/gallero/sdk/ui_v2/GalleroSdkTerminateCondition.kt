package io.gallero.sdk.ui_v2

import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.ui_v2.common.activity.TerminateCondition

/** Ends a screen when the SDK has not been initialized. */
class GalleroSdkTerminateCondition : TerminateCondition {
    override fun terminateOnCreate(): Boolean = !GalleroSDKInitializer.isInitialized()
}
