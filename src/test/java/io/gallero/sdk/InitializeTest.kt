/*
 * Runs the initializer's builder chain with a license key that does not validate. The returned
 * license info is invalid with FAILURE_CORRUPTED, yet the SDK still counts as initialized. The
 * given logger becomes the shared one and receives the license status message. A later feature
 * check is refused and reaches the error handler once the main looper runs. A second initializer
 * with no license reports FAILURE_NOT_SET.
 */
package io.gallero.sdk

import android.os.Looper
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.licensing.LicenseStatus
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InitializeTest {

    /**
     * Keeps every message from d, i, w and e in arrival order, ignoring tags, so the test can look
     * for the license status message among them.
     */
    private class RecordingLogger : Logger {
        val lines = mutableListOf<String>()
        override fun d(tag: String, msg: String) { lines += msg }
        override fun i(tag: String, msg: String) { lines += msg }
        override fun w(tag: String, msg: String) { lines += msg }
        override fun e(tag: String, msg: String) { lines += msg }
        override fun logException(e: Throwable) {}
        override fun logMethod() {}
    }

    @Test
    fun initializeRefusesAnyKeyInstallsTheLoggerAndReportsRefusedFeatures() {
        val application = RuntimeEnvironment.getApplication()
        val logger = RecordingLogger()
        val refused = mutableListOf<Pair<LicenseStatus, Feature>>()

        val licenseInfo = GalleroSDKInitializer()
            .license(application, "any key")
            .licenseErrorHandler { status, feature, _ -> refused += status to feature }
            .logger(logger)
            .initialize(application)

        assertFalse(licenseInfo.isValid)
        assertEquals(LicenseStatus.FAILURE_CORRUPTED, licenseInfo.status)
        assertTrue(GalleroSDKInitializer.isInitialized())
        assertSame(logger, LoggerProvider.getLogger())
        assertTrue(licenseInfo.licenseStatusMessage in logger.lines)

        assertFalse(SapSingleton.getInstance().checkLicenseStatus(Feature.PDF_CREATION))
        // Running the main looper's pending tasks lets a handler call posted to the main thread
        // reach `refused` before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(LicenseStatus.FAILURE_CORRUPTED to Feature.PDF_CREATION), refused)

        // With no license call in the chain, initialization reports FAILURE_NOT_SET.
        assertEquals(LicenseStatus.FAILURE_NOT_SET, GalleroSDKInitializer().initialize(application).status)
    }
}
