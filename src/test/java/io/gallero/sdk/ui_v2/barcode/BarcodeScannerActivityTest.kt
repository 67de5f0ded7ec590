/*
 * Starts BarcodeScannerActivity through its ResultContract, with the mock camera showing a PNG
 * from the test resources. It advances the main looper while drawing the decor view, then reads
 * the outcome back through the contract or inspects Compose semantics nodes. Before each test,
 * setUp initialises the SDK and grants the camera permission. start sets the mock camera type
 * before it builds the Activity. The helpers find text and clickable nodes by walking the
 * semantics trees level by level, and FailingMapper shares a file-level counter with the
 * back-press test.
 */
package io.gallero.sdk.ui_v2.barcode

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingErrorCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingResultCallback
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.barcode.BarcodeItem
import androidx.activity.ComponentActivity
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The barcode screen started through its contract, over the mock camera showing a picture of barcodes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Instrumenting the Activity as well gives these tests a sandbox of their own: a screen an earlier
// test leaves running can hold Compose's main dispatcher in the shared one.
@Config(instrumentedPackages = ["io.gallero.sdk.ui_v2.barcode.BarcodeScannerActivity"])
class BarcodeScannerActivityTest {

    @Before
    fun setUp() {
        GalleroSDKInitializer().initialize(RuntimeEnvironment.getApplication())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
    }

    private val contract = BarcodeScannerActivity.ResultContract()

    private fun start(picture: String, json: String): Activity = start(picture, BarcodeScannerScreenConfiguration(JSONObject(json)))

    private fun start(picture: String, configuration: BarcodeScannerScreenConfiguration): Activity {
        // The picture comes from the classpath under /barcode/, and use closes the stream once it
        // has been decoded.
        val bitmap = javaClass.getResourceAsStream("/barcode/$picture").use { BitmapFactory.decodeStream(it) }
        GalleroCameraViewConfigurationProvider.cameraViewType = CameraViewType.Mock(bitmap)
        val intent = contract.createIntent(RuntimeEnvironment.getApplication(), configuration)
        // setup() takes the Activity through create, start and resume. run then lets the default
        // 3000 ms pass, so callers see the screen after its first scans.
        return Robolectric.buildActivity(BarcodeScannerActivity::class.java, intent).setup().get().also { run(it) }
    }

    /** Lets [ms] pass on the main thread, drawing the screen as frames would. */
    private fun run(activity: Activity, ms: Int = 3000) {
        val view = activity.window.decorView
        // Bitmap.createBitmap throws for a zero width or height, which the decor view has before
        // layout, hence the minimum of 1.
        val canvas = Canvas(Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        // Runs ms / 10 steps of 10 ms each: 300 for the default and 10 for runUntil's 100. Once
        // the Activity is finishing, the remaining steps do nothing.
        repeat(ms / 10) {
            if (!activity.isFinishing) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                view.draw(canvas)
            }
        }
    }

    /**
     * For a Compose root, the sequence starts with the root node's level, and each next level
     * holds all children of the one before. takeIf ends it at the first empty level. ViewGroups
     * are searched child by child, but the search stops at the first RootForTest and doesn't look
     * at views inside it.
     */
    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is RootForTest -> generateSequence(listOf(view.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten().toList()
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs [activity] until [done] holds or 20 s of real time pass: the mock camera hands on frames in real time. */
    private fun runUntil(activity: Activity, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // The deadline is wall-clock time, and each pass advances the looper by 100 ms.
        while (!done() && System.currentTimeMillis() < end) run(activity, 100)
    }

    /** Like [nodes], also inside the views a composition holds (the camera's overlay). */
    private fun allNodes(view: View): List<SemanticsNode> =
        (if (view is RootForTest) nodes(view) else emptyList()) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allNodes(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Every Text entry of every node is flattened into one list, and nodes with no Text add
     * nothing through orEmpty.
     */
    private fun texts(activity: Activity) = nodes(activity.window.decorView).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    private fun click(activity: Activity, label: String) {
        // first throws if no clickable node carries the label. Otherwise the OnClick action is
        // called directly, and run then gives the screen 3000 ms to react.
        nodes(activity.window.decorView).first { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null && node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label }
        }.config[SemanticsActions.OnClick].action!!.invoke()
        run(activity)
    }

    /**
     * Reads the result code and intent that the Activity set, through its shadow, and lets the
     * contract turn them into a Result.
     */
    private fun result(activity: Activity): Result<BarcodeScannerUiResult> =
        contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)

    @Test
    fun singleScanningReturnsTheQrCodesTextAndFormat() {
        val activity = start("one.png", """{"useCase": {"_type": "SingleScanningMode"}}""")
        // single() fails unless exactly one item came back.
        val item = (result(activity) as Result.Success).data.items.single()
        assertEquals("https://example.org/gallero", item.barcode.text)
        assertEquals(BarcodeFormat.QR_CODE, item.barcode.format)
    }

    @Test
    fun multipleScanningListsBothBarcodesInItsSheetAndReturnsBothOnSubmit() {
        val activity = start("two.png", """{"useCase": {"_type": "MultipleScanningMode", "mode": "UNIQUE"}}""")
        assertTrue(texts(activity).containsAll(listOf("ITEM-0001", "ITEM-0002")))
        click(activity, "Submit")
        val items = (result(activity) as Result.Success).data.items
        // Compared as sets, so the order in which the items are returned doesn't matter.
        assertEquals(setOf("ITEM-0001" to BarcodeFormat.QR_CODE, "ITEM-0002" to BarcodeFormat.CODE_128), items.map { it.barcode.text to it.barcode.format }.toSet())
    }

    @Test
    fun findAndPickReturnsTheExpectedBarcodeOnceItIsPickedWithNoFormatItDidNotRead() {
        val activity = start("two.png", """{"useCase": {"_type": "FindAndPickScanningMode", "expectedBarcodes": [{"barcodeValue": "ITEM-0002", "count": 1}]}}""")
        click(activity, "Submit")
        val item = (result(activity) as Result.Success).data.items.single()
        assertEquals("ITEM-0002", item.barcode.text)
        // The count matches the one given for ITEM-0002 in expectedBarcodes.
        assertEquals(1, item.count)
        assertEquals(null, item.barcode.format)
    }

    @Test
    fun backOnTheMappingFailureGoesBackToScanning() {
        // The confirmation sheet is on, and the mapper is swapped in after the JSON is parsed but
        // before start, so the screen calls FailingMapper.
        val configuration = BarcodeScannerScreenConfiguration(JSONObject("""{"useCase": {"_type": "SingleScanningMode", "confirmationSheetEnabled": true}}"""))
        (configuration.useCase as SingleScanningMode).barcodeInfoMapping.barcodeItemMapper = FailingMapper()
        val activity = start("one.png", configuration)
        runUntil(activity) { mapperCalls.get() >= 1 }
        // The counter is never reset, so the test compares against this snapshot rather than a
        // fixed number.
        val calls = mapperCalls.get()
        assertTrue(calls >= 1)
        (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        // A further mapper call after back shows that scanning resumed and a barcode was mapped
        // again.
        runUntil(activity) { mapperCalls.get() > calls }
        assertTrue("calls before back $calls, after ${mapperCalls.get()}", mapperCalls.get() > calls)
    }

    @Test
    fun arOverlayLabelsStandAtTheirOwnBarcodes() {
        val activity = start("two.png", """{"useCase": {"_type": "MultipleScanningMode", "arOverlay": {"visible": true}}}""")
        // For each label, the bounds of every node showing it, including nodes inside the camera
        // overlay's views.
        fun bounds() = listOf("ITEM-0001", "ITEM-0002").map { label ->
            allNodes(activity.window.decorView).filter { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }.map { it.boundsInRoot }
        }
        // Waits until each label sits on exactly one node. The next assertions check that the two
        // labels are placed apart and that each centre lies below y = 100 in root coordinates.
        runUntil(activity) { bounds().all { it.size == 1 } }
        val bounds = bounds()
        assertTrue("$bounds", bounds.all { it.size == 1 })
        assertTrue(bounds[0].single() != bounds[1].single())
        assertTrue(bounds.all { it.single().center.y > 100f })
    }
}

/**
 * A file-level counter shared by all FailingMapper instances.
 */
private val mapperCalls = AtomicInteger()

/** Finds nothing for any barcode, counting its calls. */
private class FailingMapper : BarcodeItemMapper {
    override fun mapBarcodeItem(barcodeItem: BarcodeItem, resultCallback: BarcodeMappingResultCallback, errorCallback: BarcodeMappingErrorCallback) {
        mapperCalls.incrementAndGet()
        // Each call is counted and then reported as a failure, and the result callback is never
        // used.
        errorCallback.onError()
    }
}
