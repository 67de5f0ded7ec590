package io.gallero.sdk.reactnative

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import io.gallero.sdk.check.CheckMagneticInkStripScanningStatus
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel.CheckScanningState
import io.gallero.sdk.ui_v2.documentdata.DocumentDataExtractorActivity
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The ready-to-use screens as the module's start methods open them, on the mock camera's picture
 * of a light, check-shaped sheet on a dark table; their results reach the promise.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (see BarcodeScannerActivityTest): screens another test leaves running don't hold its main dispatcher.
@Config(instrumentedPackages = ["io.gallero.sdk.ui_v2.check.CheckScannerActivity"])
class GalleroSDKModuleScreensTest : ModuleHostTest() {
    private fun mockCamera() {
        val file = File.createTempFile("check", ".png")
        val bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
        for (x in 120 until 520) for (y in 110 until 276) bitmap.setPixel(x, y, Color.rgb(240, 235, 216))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        host.call("mockCamera", JSONObject().put("imageFileUri", file.path))
    }

    /** Calls the module's [start] with [params] and opens the screen it starts; gives the screen and its promise. */
    private fun open(params: JSONObject, start: GalleroSDKModule.(ReadableMap, Promise) -> Unit): Triple<Activity, Int, ReactNativeHost.HostPromise> {
        mockCamera()
        val promise = ReactNativeHost.HostPromise("start")
        GalleroSDKModule(host).start(params.toReadableMap(), promise)
        val started = shadowOf(host.activity).nextStartedActivityForResult
        return Triple(host.launch(started.intent), started.requestCode, promise)
    }

    /** Hands the closed screen's result back, as the Activity does, and gives what the promise got. */
    private fun result(screen: Activity, requestCode: Int, promise: ReactNativeHost.HostPromise): Any? {
        host.settle(500)
        assertTrue(screen.isFinishing)
        host.onActivityResult(host.activity, requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        host.settle(100)
        return promise.value
    }

    private fun waitFor(timeoutMs: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) host.settle(50)
    }

    // A sandbox apart from the other screens' tests: a screen they leave open keeps the check scanner from detecting.
    @Config(instrumentedPackages = ["io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerActivity"])
    @Test
    fun `the check scanner shows the sheet it finds as scanning, then its no-check alert, whose close cancels`() {
        val (screen, requestCode, promise) = open(JSONObject().put("noCheckFoundTimeout", 1500)) { p, r -> startCheckScanner(p, r) }
        host.settle(200)
        val viewModel = ViewModelProvider(screen as ComponentActivity)[BaseCheckScannerViewModel::class.java]

        // The stand-in finds the sheet's outline and reads no magnetic ink line.
        waitFor(20_000) { (viewModel.uiSteps.value as? CheckScanningState.Scanning)?.detectionStatus == DocumentDetectionStatus.OK }
        assertEquals(CheckScanningState.Scanning(DocumentDetectionStatus.OK, CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND), viewModel.uiSteps.value)

        waitFor(20_000) { viewModel.alertDialog.value != null }
        assertEquals(CheckScanningState.ErrorCheck, viewModel.uiSteps.value)
        val alert = viewModel.alertDialog.value!!
        assertEquals("?checkNoCheckDetectedAlertTitle", alert.payload.title.text)

        alert.okButtonClick()
        assertEquals("OperationCanceledError: Canceled by user", (result(screen, requestCode, promise) as Exception).message)
    }

    @Test
    fun `the credit card scanner's cancel rejects the promise as cancelled`() {
        mockCamera()
        val step = JSONObject().put("clicks", JSONArray().put("Cancel")).put("waitMs", 1500)
        val value = host.call("startCreditCardScanner", JSONObject(), step)
        assertEquals("OperationCanceledError: Canceled by user", (value as Exception).message)
    }

    @Test
    fun `a force close of the document data extractor rejects the promise`() {
        val (screen, requestCode, promise) = open(JSONObject()) { p, r -> startDocumentDataExtractor(p, r) }
        host.settle(1000)
        DocumentDataExtractorActivity.forceClose(screen)
        assertEquals("OperationCanceledError: Force close invoked", (result(screen, requestCode, promise) as Exception).message)
    }
}
