package io.gallero.sdk

import android.app.Application
import io.gallero.common.util.TensorFlowUtils

/**
 * Precompiles the GPU programs of the ML models into the application's code cache, then calls the
 * initializer's callback.
 */
class PrecompileGpuMlModelsTask(
    private val application: Application,
    private val initializer: GalleroSDKInitializer
) {
    fun precompile() {
        TensorFlowUtils.precompilePrograms(application.codeCacheDir.absolutePath)
        initializer.precompilingGpuMlModelsCallback?.invoke()
    }
}
