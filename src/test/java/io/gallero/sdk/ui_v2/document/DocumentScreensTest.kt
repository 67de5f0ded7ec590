/*
 * Tests document screens against documents stored through the SDK, under Robolectric with native
 * graphics. It covers the module host refusing startCroppingScreen and startDocumentScanner with
 * the licence error. It also covers the cropping screen finding a drawn sheet, and the session's
 * review, reorder and delete reaching storage. The reorder grid's drag offset and the camera
 * screen snapping a picture from the mock camera are tested too. Helpers draw the sheet as a PNG,
 * store a document of n copies of it and flatten a view tree. View models come from the same
 * Dagger components the views use, and host.settle advances time between steps.
 */
package io.gallero.sdk.ui_v2.document

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.AndroidUiDispatcher
import io.gallero.sdk.ui_v2.document.components.ReorderableGridState
import kotlinx.coroutines.CoroutineScope
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.reactnative.ModuleHostTest
import io.gallero.sdk.ui.EditPolygonImageView
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel
import io.gallero.sdk.ui_v2.document.screen.reorder.ReorderViewModel
import io.gallero.sdk.ui_v2.document.screen.review.ReviewUiAction
import io.gallero.sdk.ui_v2.document.screen.review.ReviewViewModel
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerDocumentBaseComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.DocumentBaseModule
import io.gallero.sdk.SdkComponentProvider
import android.os.Bundle
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.di.components.DaggerDocumentCameraComponent
import io.gallero.sdk.ui_v2.di.modules.DocumentModule
import io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraScreenView
import io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraViewModel
import android.Manifest
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.Dispatchers
import org.robolectric.RuntimeEnvironment
import io.gallero.sdk_wrapper.document.SBDWrapper
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (see BarcodeScannerActivityTest): screens another test leaves running don't hold its main dispatcher.
@Config(instrumentedPackages = ["io.gallero.sdk.ui_v2.document.CroppingActivity"])
class DocumentScreensTest : ModuleHostTest() {

    /** A white sheet on a dark table, its corners at (40, 60) and (160, 240) of 200 x 300. */
    private fun sheet(): File = File.createTempFile("sheet", ".png").also { file ->
        val bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
        // until excludes the upper bound, so the white area ends at x 159 and y 239. Those are the
        // far corners the cropping test expects.
        for (x in 40 until 160) for (y in 60 until 240) bitmap.setPixel(x, y, Color.WHITE)
        // PNG keeps every pixel exact, so edge detection sees sharp borders.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** A stored document of [pages] pages of the sheet. */
    private fun document(pages: Int) = SBDWrapper.documentApi.createDocument().getOrThrow().also { document ->
        repeat(pages) { ImageRef.fromPath(sheet().path).use { document.addPage(it).getOrThrow() } }
    }

    /**
     * Depth first, with each view listed before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun `startCroppingScreen starts the cropping screen, which refuses with the licence error`() {
        host
        val document = document(1)
        // The cropping call needs both the document and one of its pages by uuid.
        val configuration = JSONObject().put("documentUuid", document.uuid).put("pageUuid", document.pages[0].uuid)
        // call returns the outcome, here an Exception whose message begins with the licence
        // error's name.
        val refused = host.call("startCroppingScreen", configuration)
        assertTrue(refused is Exception && refused.message!!.startsWith("InvalidLicenseError"))
    }

    @Test
    fun `startDocumentScanner starts the document scanner, which refuses with the licence error`() {
        // No document is needed: an empty configuration is enough to reach the refusal.
        val refused = host.call("startDocumentScanner", JSONObject())
        assertTrue(refused is Exception && refused.message!!.startsWith("InvalidLicenseError"))
    }

    @Test
    fun `behind the licence, the cropping screen shows the page with the polygon detected on it`() {
        host
        val document = document(1)
        val page = document.pages[0]
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The screen loads the page by the two uuids given in its configuration.
        activity.setContent { CroppingView(configuration = CroppingConfiguration(documentUuid = document.uuid, pageUuid = page.uuid)) }
        host.settle(3000)
        // A new page covers the whole picture; Detect finds the sheet on it.
        ViewModelProvider(activity)[CroppingViewModel::class.java].detectPolygon()
        // Gives the detection time to finish and the view time to redraw.
        host.settle(1000)
        // single() fails unless exactly one polygon view is on screen.
        val polygonView = views(activity.window.decorView).filterIsInstance<EditPolygonImageView>().single()
        assertNotNull((polygonView.getDrawable() as android.graphics.drawable.BitmapDrawable).bitmap)
        // Polygon points are fractions of the image size, so x is scaled by 200 and y by 300, then
        // truncated. For example, 0.795 × 200 gives 159. Comparing sets ignores the order of the
        // corners.
        val corners = polygonView.getPolygon().map { (it.x * 200).toInt() to (it.y * 300).toInt() }.toSet()
        assertEquals(setOf(40 to 60, 159 to 60, 159 to 239, 40 to 239), corners)
    }

    @Test
    fun `behind the licence, the session of a two-page document reviews its pages, and reorder and delete reach the document`() {
        host
        val document = document(2)
        val pages = document.pageIds()
        val flow = DocumentScanningFlow(documentUuid = document.uuid)
        val sdkUi = DaggerSDKUIComponent.builder().sdkComponent(SdkComponentProvider(RuntimeEnvironment.getApplication()).sdkComponent).build()
        val injector = ViewModelInjector()
        DaggerDocumentBaseComponent.builder().sDKUIComponent(sdkUi).documentBaseModule(DocumentBaseModule(flow, DocumentNativeConfiguration())).build().inject(injector)
        // The session is the view model every screen below shares, and it is what writes to the
        // stored document.
        val session = injector.factory.create(DocumentScannerHostViewModel::class.java)
        val color = GalleroColor("?sbColorPrimary", false)
        val review = ReviewViewModel(flow.screens.review, Int.MAX_VALUE, session, color, color, Dispatchers.Default, sdkUi.fileIOProcessor(), Bundle())
        // Review starts with the pages in their stored order.
        assertEquals(pages, review.pages.value.map { it.uuid })
        // Loads the document from storage again on each call, so it sees what the screens saved.
        fun stored() = SBDWrapper.documentApi.loadDocument(document.uuid).getOrThrow().pageIds()

        // Moves the page at index 1 to index 0 and saves. With two pages this reverses the order.
        ReorderViewModel(flow.screens.reorderPages, color, color, session, Dispatchers.Default).apply { onPagePositionChanged(1, 0) }.onSave()
        host.settle(500)
        assertEquals(pages.reversed(), stored())

        // The review shows the last page, now the first picture; Delete asks, OK deletes it.
        review.onUiAction(ReviewUiAction.DeleteClick)
        host.settle(500)
        session.alertDialog.value!!.okButtonClick()
        host.settle(500)
        // After the reorder the stored order is [pages[1], pages[0]]. Review shows the last page,
        // pages[0], so deleting it leaves only pages[1].
        assertEquals(listOf(pages[1]), stored())
    }

    @Test
    fun `a dragged page of the reorder grid follows the finger by the distance dragged`() {
        // Only the drag offset is under test, so the callback for a finished move does nothing.
        val state = ReorderableGridState(LazyGridState(), CoroutineScope(AndroidUiDispatcher.Main)) { _, _ -> }
        state.onDrag(Offset(10f, 0f))
        state.onDrag(Offset(10f, 0f))
        // Runs the work queued on the main looper, where the offset's coroutines run, before the
        // value is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Two drags of 10 px add up to a target of 20.
        assertEquals(20f, state.viewOffsetX.targetValue)
    }

    // A sandbox of its own: the camera screen it leaves running would hold the main dispatcher of the tests after it.
    @Config(instrumentedPackages = ["io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraScreenViewKt"])
    @Test
    fun `behind the licence, the camera screen auto-snaps the mock camera's sheet into the document and stops at the licence with the session error`() {
        // The mock camera is set to deliver the drawn sheet.
        host.call("mockCamera", JSONObject().put("imageFileUri", sheet().path))
        // Starts from an empty document, so any stored page came from the camera.
        val document = document(0)
        // Manual snaps stay uncropped; an auto-snapped page is cropped all the same, which the licence stops.
        val flow = DocumentScanningFlow(documentUuid = document.uuid).apply { screens.camera.cameraConfiguration.autoCropOnManualSnap = false }
        val sdkUi = DaggerSDKUIComponent.builder().sdkComponent(SdkComponentProvider(RuntimeEnvironment.getApplication()).sdkComponent).build()
        val hostInjector = ViewModelInjector()
        DaggerDocumentBaseComponent.builder().sDKUIComponent(sdkUi).documentBaseModule(DocumentBaseModule(flow, DocumentNativeConfiguration())).build().inject(hostInjector)
        val session = hostInjector.factory.create(DocumentScannerHostViewModel::class.java)
        val injector = ViewModelInjector()
        DaggerDocumentCameraComponent.builder().sDKUIComponent(sdkUi).documentModule(DocumentModule(Bundle(), session, flow, DocumentNativeConfiguration())).build().inject(injector)
        val camera = injector.factory.create(DocumentCameraViewModel::class.java)
        host.settle(500)

        // The camera screen over the mock camera: the stand-in finds the sheet, auto-snapping takes it.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Grants CAMERA to the app under test before the screen is composed.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // The screen uses the view model built above rather than asking for one of its own.
        activity.setContent { DocumentCameraScreenView(viewModelProvider = { camera }) }
        host.screen = activity
        // The session refused at its start already; the camera's own check, after the page, follows.
        fun closed() = session.closeAction.replayCache.single()
        // The wait is bounded by 20 seconds of wall-clock time.
        val end = System.currentTimeMillis() + 20_000
        // Settles in 100 ms steps until the session's latest close result mentions
        // IMAGE_PROCESSING or the time runs out. closed() calls single(), so it fails unless
        // exactly one close result is cached.
        while (closed().message?.contains("IMAGE_PROCESSING") != true && System.currentTimeMillis() < end) host.settle(100, activity)
        // The page was stored even though its processing was refused afterwards.
        assertEquals(1, SBDWrapper.documentApi.loadDocument(document.uuid).getOrThrow().pages.size)
        assertTrue(closed() is Result.InvalidLicenseError && closed().message!!.contains("DOCUMENT_SCANNER || Feature.IMAGE_PROCESSING"))
    }
}
