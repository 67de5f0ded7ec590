package io.gallero.sdk.security

import android.app.Application
import android.content.Context
import io.gallero.sap.SapManager

/**
 * Holds the process-wide license check; before initializeSapManager it holds one without a key.
 */
object SapSingleton {

    private var sapManager = SapManager(null)

    @JvmStatic
    var context: Context? = null
        private set

    @JvmStatic
    fun initializeSapManager(application: Application, licenseKey: String?) {
        context = application
        sapManager = SapManager(licenseKey)
    }

    @JvmStatic
    fun getInstance(): SapManager = sapManager
}
