/*
 * Stand-in for the native engine (see README, "Stand-ins"): TensorFlow's runtime flags. Without
 * the ML runtime there is nothing to accelerate or precompile, so each is a no-op.
 */
package engine

import io.gallero.common.util.TensorFlowUtils
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(TensorFlowUtils::class)
class ShadowTensorFlowUtils {
    companion object {
        @JvmStatic @Implementation fun allowXnnpackAcceleration(enable: Boolean) {}
        @JvmStatic @Implementation fun allowGpuAcceleration(enable: Boolean) {}
        @JvmStatic @Implementation fun allowGpuProgramCaching(enable: Boolean) {}
        @JvmStatic @Implementation fun precompilePrograms(codeCacheDirPath: String) {}
    }
}
