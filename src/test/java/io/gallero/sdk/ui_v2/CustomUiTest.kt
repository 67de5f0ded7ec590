package io.gallero.sdk.ui_v2

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.mrz.MrzScannerResult
import io.gallero.sdk.ui_v2.common.camera.TakePictureActionController
import io.gallero.sdk.ui_v2.document.DocumentScannerCustomUI
import io.gallero.sdk.ui_v2.mrz.MrzScannerCustomUI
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
import java.time.Duration

/** The custom UI composables as an app puts them into its own layout, the picture in the mock camera. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (see BarcodeScannerActivityTest): screens another test leaves running don't hold its main dispatcher.
@Config(instrumentedPackages = ["io.gallero.sdk.ui_v2.document.DocumentScannerCustomUiKt"])
class CustomUiTest {

    @After
    fun deviceCamera() {
        GalleroCameraViewConfigurationProvider.cameraViewType = CameraViewType.CameraX
    }

    /** Sets [content] in an Activity's window, the camera showing [picture]; gives a function that runs it until its condition or 60 s. */
    private fun show(picture: Bitmap, content: @Composable () -> Unit): (() -> Boolean) -> Unit {
        val application = RuntimeEnvironment.getApplication()
        GalleroSDKInitializer().initialize(application)
        GalleroCameraViewConfigurationProvider.cameraViewType = CameraViewType.Mock(picture)
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { content() }
        val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        return { done ->
            val end = System.currentTimeMillis() + 60_000
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                activity.window.decorView.draw(frame)
            }
        }
    }

    @Test
    fun theDocumentScannerCustomUiGivesTheSheetsDetectionAndAPictureThroughItsController() {
        // A white sheet from (40, 60) to (160, 240) on a dark 200 x 300 table.
        val table = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
        for (x in 40 until 160) for (y in 60 until 240) table.setPixel(x, y, Color.WHITE)
        var detected: DocumentDetectionResult? = null
        var controller: TakePictureActionController? = null
        var picture: Bitmap? = null
        val run = show(table) {
            DocumentScannerCustomUI(
                onDocumentScanningResult = { detected = (it as Result.Success).data },
                onTakePictureControllerCreated = { controller = it },
                onPictureSnapped = { image, _ -> picture = image.toBitmap().getOrThrow() },
            )
        }
        run { detected != null && controller != null }
        assertEquals(DocumentDetectionStatus.OK, detected!!.status)
        // The frame is what the camera shows, in the picture's pixels: the sheet is 120 x 180 there, to a pixel.
        val (width, height) = detected!!.points.let { p -> (p.maxOf { it.x } - p.minOf { it.x }) to (p.maxOf { it.y } - p.minOf { it.y }) }
        assertTrue(width in 119..120 && height in 179..180)

        controller!!()
        run { picture != null }
        assertEquals(Color.WHITE, picture!!.getPixel(100, 150))
        assertEquals(Color.DKGRAY, picture!!.getPixel(20, 30))
    }

    @Test
    @Config(instrumentedPackages = ["io.gallero.sdk.ui_v2.mrz.MrzScannerCustomUiKt"])
    fun theMrzScannerCustomUiGivesTheFieldsOfTheZoneInThePicture() {
        // The zone across the middle of a picture narrower than the screen, which the camera filling it shows whole in width.
        val zone = Bitmap.createBitmap(1400, 2400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val paint = Paint().apply { textSize = 48f; typeface = Typeface.MONOSPACE; isAntiAlias = true }
        Canvas(zone).drawText("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<", 20f, 1200f, paint)
        Canvas(zone).drawText("L898902C36UTO7408122F1204159ZE184226B<<<<<10", 20f, 1300f, paint)
        var read: MrzScannerResult? = null
        val run = show(zone) {
            MrzScannerCustomUI(
                onMrzScanningResult = { result -> (result as? Result.Success)?.data?.takeIf { it.success }?.let { read = it } },
            )
        }
        run { read != null }
        val fields = read!!.document!!.fields.associate { it.type.name to it.value?.text }
        assertEquals("ERIKSSON", fields["Surname"])
        assertEquals("L898902C3", fields["DocumentNumber"])
    }
}
