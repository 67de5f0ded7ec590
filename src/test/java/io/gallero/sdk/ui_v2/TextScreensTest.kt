package io.gallero.sdk.ui_v2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.ui_v2.mrz.MrzScannerActivity
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerUiResult
import io.gallero.sdk.ui_v2.textpattern.TextPatternScannerActivity
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerUiResult
import io.gallero.sdk.ui_v2.vin.VinScannerActivity
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerUiResult
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** The text screens as their callers start them: through the Activity's ResultContract, the picture in the mock camera. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (see BarcodeScannerActivityTest): screens another test leaves running don't hold its main dispatcher.
@Config(instrumentedPackages = ["io.gallero.sdk.ui_v2.mrz.MrzScannerActivity"])
class TextScreensTest {

    @After
    fun deviceCamera() {
        GalleroCameraViewConfigurationProvider.cameraViewType = CameraViewType.CameraX
    }

    /** Black monospace [lines] on white across the middle of a picture narrower than the screen, which a camera filling it shows whole in width. */
    private fun picture(vararg lines: String): Bitmap = Bitmap.createBitmap(1400, 2400, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        val paint = Paint().apply { textSize = 48f; typeface = Typeface.MONOSPACE; isAntiAlias = true }
        lines.forEachIndexed { i, line -> Canvas(this).drawText(line, 20f, 1200f + 100 * i, paint) }
    }

    /** Starts the screen with [configuration] through [contract], the camera showing [picture], and gives what the contract parses; [drawn] holds the screen last drawn. */
    private fun <I, O> scan(contract: ActivityResultContract<I, O>, configuration: I, picture: Bitmap, ms: Long = 180_000, drawn: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)): O {
        val application = RuntimeEnvironment.getApplication()
        GalleroSDKInitializer().initialize(application)
        GalleroCameraViewConfigurationProvider.cameraViewType = CameraViewType.Mock(picture)
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        val caller = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val intent: Intent = contract.createIntent(caller, configuration)
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        // Frames follow the main thread's clock, which keeps to the time that passes, as a device's do (the word boxes'
        // animation draws them only so).
        ShadowChoreographer.setPaused(true)
        val end = System.currentTimeMillis() + ms
        val frame = Canvas(drawn)
        while (!screen.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            // As the device's frames do: Compose measures and lays out what changed when it draws.
            screen.window.decorView.draw(frame)
        }
        return contract.parseResult(shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    @Test
    fun theMrzScreenReturnsTheFieldsOfTheZoneInThePicture() {
        val configuration = MrzScannerScreenConfiguration(JSONObject("""{"mrzExampleOverlay": {"_type": "TwoLineMRZFinderLayoutPreset"}}"""))
        val result = scan(MrzScannerActivity.ResultContract(), configuration, picture(
            "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<",
            "L898902C36UTO7408122F1204159ZE184226B<<<<<10"
        ))
        val fields = ((result as Result.Success<MrzScannerUiResult>).data.mrzDocument!!.fields).associate { it.type.name to it.value?.text }
        assertEquals("ERIKSSON", fields["Surname"])
        assertEquals("L898902C3", fields["DocumentNumber"])
        assertEquals("740812", fields["BirthDate"])
    }

    @Test
    @Config(instrumentedPackages = ["io.gallero.sdk.ui_v2.textpattern.TextPatternScannerActivity"])
    fun theTextPatternScreenReturnsTheTextInThePicture() {
        val result = scan(TextPatternScannerActivity.ResultContract(), TextPatternScannerScreenConfiguration(JSONObject("{}")), picture("TEXT 12345"))
        assertEquals("TEXT 12345", (result as Result.Success<TextPatternScannerUiResult>).data.rawText)
    }

    @Test
    @Config(instrumentedPackages = ["io.gallero.sdk.ui_v2.textpattern.screen.BaseTextPatternScannerActivity"])
    fun theTextPatternScreenReturnsNothingForTextItsPatternDoesNotMatchAndDrawsItsWordBoxesOnTheWords() {
        val configuration = TextPatternScannerScreenConfiguration(JSONObject(
            """{"scannerConfiguration": {"validator": {"_type": "DefaultContentValidator", "allowedCharacters": "0123456789"}}}"""
        ))
        val screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)
        val result = scan(TextPatternScannerActivity.ResultContract(), configuration, picture("TEXT 12345", "MORE 67890"), ms = 30_000, drawn = screen)
        assertTrue(result is Result.Failure)
        // The dark pixels shown, the words', lie under the boxes' green fill.
        val dark = IntArray(320 * 470).also { screen.getPixels(it, 0, 320, 0, 0, 320, 470) }.filter { Color.red(it) < 80 }
        assertTrue(dark.isNotEmpty() && dark.count { Color.green(it) - Color.red(it) > 25 } > dark.size * 9 / 10)
        // Each box is outlined all round: in the rows across the boxes, each box is entered through its outline.
        val light = { pixel: Int -> Color.red(pixel) > 192 && Color.green(pixel) > 192 && Color.blue(pixel) > 192 }
        val outline = { pixel: Int -> Color.green(pixel) - Color.red(pixel) > 80 }
        val fill = { pixel: Int -> Color.red(pixel) in 160..192 && Color.green(pixel) > 200 }
        val entries = (0 until 470).map { y -> IntArray(320).also { screen.getPixels(it, 0, 320, 0, y, 320, 1) } }.filter { row -> row.any(fill) }
            .flatMap { row -> (1 until 317).filter { light(row[it - 1]) && !light(row[it]) }.map { x -> (x..x + 2).any { outline(row[it]) } } }
        assertTrue(entries.isNotEmpty() && entries.all { it })
    }

    @Test
    @Config(instrumentedPackages = ["io.gallero.sdk.ui_v2.vin.VinScannerActivity"])
    fun theVinScreenReturnsTheVinInThePicture() {
        val result = scan(VinScannerActivity.ResultContract(), VinScannerScreenConfiguration(JSONObject("{}")), picture("1HGCM82633A004352"))
        assertEquals("1HGCM82633A004352", (result as Result.Success<VinScannerUiResult>).data.textResult.rawText)
    }
}
