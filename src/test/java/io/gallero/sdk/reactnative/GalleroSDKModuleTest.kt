package io.gallero.sdk.reactnative

import androidx.activity.ComponentActivity
import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import java.util.UUID
import org.json.JSONObject
import io.gallero.sdk.GalleroSDK
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The plug-in as React Native drives it: through the package's module and view managers. Legacy
 * graphics keep these tests in a sandbox of their own, apart from the SDK state of the others.
 */
@RunWith(RobolectricTestRunner::class)
class GalleroSDKModuleTest {
    private val host by lazy {
        ReactNativeHost.Host(Robolectric.buildActivity(ComponentActivity::class.java).setup().get()).also {
            it.call("initialize", JSONObject())
        }
    }

    // The SDK's component outlives the test: later tests get one with the default configuration again.
    @After
    fun defaultConfiguration() {
        GalleroSDK(RuntimeEnvironment.getApplication(), GalleroSDK.Configuration())
    }

    /** A picture: a white sheet on a dark background. */
    private fun picture(): File = File.createTempFile("picture", ".png").also { file ->
        val bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.DKGRAY)
        for (x in 40 until 160) for (y in 60 until 240) bitmap.setPixel(x, y, Color.WHITE)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun `initialize resolves the licence, which refuses the licensed calls`() {
        val info = host.call("getLicenseInfo", JSONObject()) as JSONObject
        assertFalse(info.getBoolean("isLicenseValid"))
        val refused = host.call("rotateImage", JSONObject().put("image", JSONObject().put("uniqueId", UUID.randomUUID().toString())).put("rotation", "CLOCKWISE_90"))
        assertTrue(refused is Exception && refused.message!!.startsWith("InvalidLicenseError"))
    }

    @Test
    fun `the cropping view takes its image and sends the cropped area`() {
        val props = JSONObject().put("imageFileSrc", picture().path).put("edgeColor", Color.RED.toDouble())
        host.view(JSONObject().put("view", "GalleroCroppingView").put("props", props).put("command", "extractCroppedArea"))
        val result = host.events.first { it.first == "croppedAreaResult" }.second!!
        assertEquals(4, JSONObject(result.getString("result")).getJSONArray("polygon").length())
    }

    @Test
    fun `the document scanner view snaps the mock camera's picture`() {
        assertEquals(null, host.call("mockCamera", JSONObject().put("imageFileUri", picture().path)))
        val props = JSONObject().put("detectDocumentAfterSnap", false).put("polygonColor", Color.GREEN.toDouble())
        host.view(JSONObject().put("view", "GalleroDocumentScannerView").put("props", props).put("command", "snapDocument").put("args", org.json.JSONArray().put(true)))
        assertTrue(host.events.any { it.first == "documentScannerResult" && it.second!!.getString("originalImage").isNotEmpty() })
    }

    @Test
    fun `the barcode scanner view sends the mock camera's barcode`() {
        val matrix = com.google.zxing.qrcode.QRCodeWriter().encode("gallero", com.google.zxing.BarcodeFormat.QR_CODE, 300, 300)
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        for (x in 0 until 300) for (y in 0 until 300) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val file = File.createTempFile("barcode", ".png").also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        host.call("mockCamera", JSONObject().put("imageFileUri", file.path))
        val props = JSONObject().put("finderEnabled", false).put("overlayTextFormat", "CODE")
        host.view(JSONObject().put("view", "GalleroBarcodeScannerView").put("props", props).put("command", "unfreezeCamera"))
        val result = host.events.first { it.first == "barcodeScannerResult" }.second!!
        assertTrue(result.getJSONArray("result").toString().contains("gallero"))
    }
}
