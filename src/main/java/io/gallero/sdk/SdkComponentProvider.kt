package io.gallero.sdk

import android.content.Context
import io.gallero.sdk.di.SdkComponent

internal class SdkComponentProvider(context: Context) : GalleroSDK(context) {

    /**
     * Reads the component held statically by GalleroSDK, not a field of this instance.
     */
    val sdkComponent: SdkComponent
        get() = GalleroSDK.sdkComponent
}
