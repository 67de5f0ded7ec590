/*
 * Turns native TensorFlow acceleration switches on or off from the device's brand and model.
 * prepareTensorFlow builds an uppercase brand key and a "BRAND_MODEL" key, checks them against
 * three fixed lists, and passes the outcome to native setters. GPU program caching is only ever
 * switched off here. GPU acceleration is forced off for listed brands or models and otherwise
 * follows the caller's flag, while XNNPACK always follows the caller's flag.
 */
package io.gallero.common.util

import android.os.Build

class TensorFlowUtils {

    companion object {
        @JvmStatic
        fun prepareTensorFlow(allowXnnpackAcceleration: Boolean, allowGpuAcceleration: Boolean) {
            val deviceModelByBrand = getDeviceModelByBrandName()
            val deviceBrandName = getDeviceBrandName()

            // GPU program caching is disabled on the listed models.
            if (MODELS_WITHOUT_GPU_PROGRAM_CACHING.contains(deviceModelByBrand)) {
                // With no else branch, unlisted models leave caching at whatever native code
                // already holds.
                allowGpuProgramCaching(false)
            }

            // GPU acceleration is always disabled on the listed brands and models.
            if (BRANDS_WITHOUT_GPU_ACCELERATION.contains(deviceBrandName) ||
                    MODELS_WITHOUT_GPU_ACCELERATION.contains(deviceModelByBrand)) {
                allowGpuAcceleration(false)
            } else {
                allowGpuAcceleration(allowGpuAcceleration)
            }

            allowXnnpackAcceleration(allowXnnpackAcceleration)
        }

        /**
         * Brand "Redmi" with model "m2006c3mg" gives "REDMI_M2006C3MG", which is listed. Matching
         * is exact, so model "SM-S908B" gives "SAMSUNG_SM-S908B" and misses "SAMSUNG_SM-S908".
         */
        private fun getDeviceModelByBrandName() = "${getDeviceBrandName()}_${getDeviceModelName()}"

        private fun getDeviceModelName() =
            Build.MODEL.uppercase()

        private fun getDeviceBrandName() =
            Build.BRAND.uppercase()

        @JvmStatic
        private external fun allowXnnpackAcceleration(enable: Boolean)

        @JvmStatic
        private external fun allowGpuAcceleration(enable: Boolean)

        @JvmStatic
        private external fun allowGpuProgramCaching(enable: Boolean)

        @JvmStatic
        external fun precompilePrograms(codeCacheDirPath: String)

        /**
         * Entries must be uppercase and brand-prefixed to match the keys built above.
         */
        private val MODELS_WITHOUT_GPU_PROGRAM_CACHING = listOf(
            "SAMSUNG_SM-S908",
            "SAMSUNG_SM-S906",
            "SAMSUNG_SM-S901",
        )

        private val BRANDS_WITHOUT_GPU_ACCELERATION = listOf(
            "WIKO"
        )
        private val MODELS_WITHOUT_GPU_ACCELERATION = listOf(
            "CAT_S52",
            "BLACKVIEW_BV4900",
            "REDMI_ANGELICA",
            "REDMI_ANGELICAN",
            "REDMI_M2006C3MNG",
            "REDMI_M2006C3MG",
            "REDMI_DANDELION",
            "REDMI_220233L2G",
            "REDMI_M2006C3LC",
            "REDMI_M2006C3LG",
            "REDMI_M2006C3LI",
            "REDMI_M2006C3LVG",
            "REDMI_CATTAIL",
            "REDMI_M2006C3MII",
            "REDMI_GALAHAD",
            "REDMI_M2004J19C",
            "REDMI_M2004J19G",
            "REDMI_M2010J19SI",
            "SAMSUNG_SM-G530FZ"
        )
    }

}
