/*
 * Drives the scanner frame handlers and auto-snapping controllers with RecordingCameraView and
 * hand-built frames, where a white rectangle on a dark grey image plays the card. Each test
 * attaches a controller or handler, fetches the handler back from the view by class, adds a result
 * listener and calls handleFrame itself. It then checks the result's JSON, the pictures the view
 * was asked to take, or the state listener's callbacks. Two further tests cover the shake
 * predicate, fed by Robolectric's shadow sensor manager, and the quality analyzer's ranking of
 * sharp, blurred and blank images.
 */
package io.gallero.sdk.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.camera.autosnapping.IAutoSnappingController
import io.gallero.sdk.camera.autosnapping.ShakeAutoSnappingPredicate
import io.gallero.sdk.check.CheckAutoSnappingController
import io.gallero.sdk.check.CheckDocumentDetectionMode
import io.gallero.sdk.check.CheckScannerConfiguration
import io.gallero.sdk.check.CheckScannerFrameHandler
import io.gallero.sdk.check.CheckScanningResult
import io.gallero.sdk.creditcard.CreditCardScannerFrameHandler
import io.gallero.sdk.creditcard.CreditCardScanningResult
import io.gallero.sdk.documentdata.DocumentDataAutoSnappingController
import io.gallero.sdk.documentdata.DocumentDataExtractionResult
import io.gallero.sdk.documentdata.DocumentDataExtractorFrameHandler
import io.gallero.sdk.document.DocumentAutoSnappingController
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAssessment
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.image.ImageRef
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScannerFrameHandlersTest {
    /**
     * Kotlin runs property initializers in declaration order, so the SDK is constructed before
     * `component` reads GalleroSDK.sdkComponent.
     */
    private val sdk = GalleroSDK(RuntimeEnvironment.getApplication())
    private val component = GalleroSDK.sdkComponent

    /** A light card from (100, 50) to (300, 170) on a dark 400 x 200 table. */
    private fun cardOnTable(): FrameHandler.Frame {
        val bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
        for (y in 50 until 170) for (x in 100 until 300) bitmap.setPixel(x, y, Color.WHITE)
        // The Rect covers the whole 400 x 200 image; the credit card test replaces it with a
        // narrower one to shift normalized coordinates.
        return FrameHandler.Frame(ImageRef.fromBitmap(bitmap), 400, 200, 0, Rect(0, 0, 400, 200))
    }

    @Test
    fun checkResultsReachToJsonThroughTheFrameHandlerAndTheAutoSnappingController() {
        val scanner = (component.checkScannerFactory().create(CheckScannerConfiguration(CheckDocumentDetectionMode.DETECT_DOCUMENT)) as Result.Success).data
        val view = RecordingCameraView()
        // attach registers a CheckScannerFrameHandler on the view, which is why the next line can
        // fetch it back by class.
        val controller = CheckAutoSnappingController.attach(view, scanner)
        val handler = view.getAttachedFrameHandler(CheckScannerFrameHandler::class.java)!!
        var result: CheckScanningResult? = null
        handler.addResultHandler { r, _ -> result = (r as Result.Success).data; false }

        handler.handleFrame(cardOnTable())

        val json = result!!.toJson()
        // The outer status and the nested detection status differ: the rectangle is detected as a
        // document while no check is found.
        assertEquals("ERROR_NOTHING_FOUND", json.getString("status"))
        assertEquals("OK", json.getJSONObject("documentDetectionResult").getString("status"))
        // No magnetic ink line was read, so nothing is snapped.
        assertEquals(0, view.picturesTaken)
        // detach is expected to remove every handler the controller attached, leaving the view's
        // list empty.
        controller.detach()
        assertTrue(view.frameHandlers.isEmpty())
    }

    @Test
    fun creditCardResultsReachToJsonMappedIntoTheFinder() {
        val scanner = (component.creditCardScannerFactory().create() as Result.Success).data
        val view = RecordingCameraView()
        val handler = CreditCardScannerFrameHandler.attach(view, scanner)
        var found: CreditCardScanningResult? = null
        handler.addResultHandler(object : CreditCardScannerFrameHandler.ResultHandler {
            override fun handle(result: Result<CreditCardScanningResult>, frame: FrameHandler.Frame): Boolean {
                found = (result as Result.Success).data
                return false
            }
        })

        val frame = cardOnTable()
        // Same pixels, but the Rect now spans x 100..300, exactly the card's width, with the full
        // height.
        handler.handleFrame(FrameHandler.Frame(frame.frame, 400, 200, 0, Rect(100, 0, 300, 200)))

        val json = found!!.toJson()
        // The plain rectangle gives INCOMPLETE, yet its quad is still reported.
        assertEquals("INCOMPLETE", json.getString("scanningStatus"))
        // The card's left edge at x = 100 is the left edge of the finder.
        assertEquals(0.0, json.getJSONArray("quadNormalized").getJSONObject(0).getDouble("x"), 0.01)
        // y is normalized over the Rect's full 200-pixel height: 50 / 200 = 0.25.
        assertEquals(0.25, json.getJSONArray("quadNormalized").getJSONObject(0).getDouble("y"), 0.01)
    }

    @Test
    fun documentDataResultsReachToJsonAndNothingUnrecognizedIsSnapped() {
        val extractor = (component.documentDataExtractorFactory().create() as Result.Success).data
        val view = RecordingCameraView()
        // attach registers a DocumentDataExtractorFrameHandler on the view, fetched back on the
        // next line.
        DocumentDataAutoSnappingController.attach(view, extractor)
        val handler = view.getAttachedFrameHandler(DocumentDataExtractorFrameHandler::class.java)!!
        var result: DocumentDataExtractionResult? = null
        handler.addResultHandler { r, _ -> result = (r as Result.Success).data; false }

        handler.handleFrame(cardOnTable())

        // The rectangle matches no known document type, and no picture is requested for it.
        assertEquals("ERROR_UNKNOWN_DOCUMENT", result!!.toJson().getString("status"))
        assertEquals(0, view.picturesTaken)
    }

    @Test
    fun aDetectedDocumentReachesTheFrameHandlersListenerAndIsSnapped() {
        val view = RecordingCameraView()
        // With the controller's default settings, one frame with status OK is enough for one
        // takePicture call.
        DocumentAutoSnappingController.attach(view, (sdk.createDocumentScanner() as Result.Success).data)
        val handler = view.getAttachedFrameHandler(DocumentScannerFrameHandler::class.java)!!
        var status: DocumentDetectionStatus? = null
        handler.addResultHandler { r, _ -> status = (r as Result.Success).data.status; false }

        handler.handleFrame(cardOnTable())

        assertEquals(DocumentDetectionStatus.OK, status)
        assertEquals(1, view.picturesTaken)
    }

    @Test
    fun whileTheDocumentStaysTheControllerTellsTheTimeLeftAndSnapsThenALostDocumentCancels() {
        val view = RecordingCameraView()
        val controller = DocumentAutoSnappingController.attach(view, (sdk.createDocumentScanner() as Result.Success).data)
        // With sensitivity 0.5, the countdown reported below starts at 1500 ms.
        controller.sensitivity = 0.5f
        val told = mutableListOf<Long>()
        controller.stateListener = object : IAutoSnappingController.AutoSnappingStateListener {
            override fun onAutoSnappingFinished() {}
            // Remaining milliseconds are recorded as reported; -1 marks a cancel.
            override fun onAutoSnappingIn(ms: Long) { told += ms }
            override fun onAutoSnappingCanceled() { told += -1 }
        }
        val handler = view.getAttachedFrameHandler(DocumentScannerFrameHandler::class.java)!!
        val emptyTable = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }

        handler.handleFrame(cardOnTable())
        // Under Robolectric this advances the simulated clock, so the controller sees 1000 ms pass
        // without a real wait.
        SystemClock.sleep(1000)
        handler.handleFrame(cardOnTable())
        assertEquals(0, view.picturesTaken)
        SystemClock.sleep(500)
        handler.handleFrame(cardOnTable())
        assertEquals(1, view.picturesTaken)
        handler.handleFrame(cardOnTable())
        handler.handleFrame(FrameHandler.Frame(ImageRef.fromBitmap(emptyTable), 400, 200, 0, Rect(0, 0, 400, 200)))

        // Trace: the first OK frame starts the countdown at 1500. After 1000 ms, 500 remain. After
        // 500 more, the time is up and the view takes one picture with no countdown call for that
        // frame. The next OK frame starts again at 1500. The frame without a document cancels.
        assertEquals(listOf(1500L, 500L, 1500L, -1L), told)
    }

    @Test
    fun anAutoSnappingCallbackThatTakesTheSnapOverLeavesThePictureToIt() {
        val view = RecordingCameraView()
        val controller = DocumentAutoSnappingController.attach(view, (sdk.createDocumentScanner() as Result.Success).data)
        var calls = 0
        // A callback returning true takes the snap over: it runs once, and the view is never asked
        // for a picture.
        controller.autoSnappingCallback = IAutoSnappingController.Callback { calls++; true }

        view.getAttachedFrameHandler(DocumentScannerFrameHandler::class.java)!!.handleFrame(cardOnTable())

        assertEquals(1, calls)
        assertEquals(0, view.picturesTaken)
    }

    @Test
    fun theShakePredicateAllowsASnapOnlyWhenEnabledAndStill() {
        val context = RuntimeEnvironment.getApplication()
        val sensors = shadowOf(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        // A shadow accelerometer is registered so the predicate has a sensor to listen to.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { sensors.addSensor(it) }
        val predicate = ShakeAutoSnappingPredicate(context)
        // While disabled, the predicate refuses a snap.
        assertFalse(predicate.checkState(Unit))

        predicate.setEnabled(true)
        SystemClock.sleep(600)
        // Once enabled and still for 600 ms, it allows a snap.
        assertTrue(predicate.checkState(Unit))

        // An acceleration of 15 along x counts as movement, so the predicate refuses again right
        // away.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(15f, 0f, 0f)).build())
        assertFalse(predicate.checkState(Unit))
        SystemClock.sleep(600)
        // Even after 600 ms of stillness, disabling makes it refuse.
        predicate.setEnabled(false)
        assertFalse(predicate.checkState(Unit))
    }

    @Test
    fun qualityOfSharpTextIsAcceptableAndBetterThanBlurredAndOfAnEmptyPageNot() {
        val analyzer = (component.documentQualityAnalyzerFactory().create() as Result.Success).data
        val text = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val paint = Paint().apply { textSize = 24f; isAntiAlias = true }
        // Five lines of 24-pixel anti-aliased text, 30 pixels apart, with baselines from y = 28.
        for (line in 0 until 5) Canvas(text).drawText("Quality of the scan, line $line", 8f, 28f + 30 * line, paint)
        // Scaling to 107 x 53, about a third, and back to 320 x 160 blurs the text while keeping
        // the size.
        val blurred = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(text, 107, 53, true), 320, 160, true)
        val (sharp, blur) = listOf(text, blurred).map { (analyzer.run(ImageRef.fromBitmap(it)) as Result.Success).data }
        assertEquals(listOf(DocumentQualityAssessment.ACCEPTABLE, DocumentQualityAssessment.UNACCEPTABLE), listOf(sharp.quality, blur.quality))
        assertTrue(sharp.documentFound && blur.documentFound)
        // The message shows both levels if the ordering fails.
        assertTrue("${sharp.qualityLevel} > ${blur.qualityLevel}", sharp.qualityLevel!! > blur.qualityLevel!!)

        // A uniform grey page holds no document, and its quality is UNACCEPTABLE.
        val empty = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        val none = (analyzer.run(ImageRef.fromBitmap(empty)) as Result.Success).data
        assertFalse(none.documentFound)
        assertEquals(DocumentQualityAssessment.UNACCEPTABLE, none.quality)
    }
}
