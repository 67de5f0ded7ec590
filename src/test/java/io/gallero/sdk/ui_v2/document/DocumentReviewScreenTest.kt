/*
 * Renders ReviewDestination in a ComponentActivity under Robolectric's native graphics, over a
 * stored two-page document with one red page and one blue page. The session view model comes from
 * the document base component, and each screen's factory comes from a new camera component. The
 * theme, image fetcher, zoom scope and injector reach the composable through CompositionLocals.
 * The test reads the window back through semantics texts, the pixel at its middle and the zoom
 * scope's keys. It then swipes, clicks Delete, confirms through the session's dialog and checks
 * what storage keeps. host.settle advances the UI between steps.
 */
package io.gallero.sdk.ui_v2.document

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.reactnative.ModuleHostTest
import io.gallero.sdk.ui_v2.common.components.GalleroZoomScope
import io.gallero.sdk.ui_v2.common.components.LocalGalleroZoomElementScope
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.utils.GalleroImageFetcherFactoryInjector
import io.gallero.sdk.ui_v2.common.utils.LocalImageFetcherFactory
import io.gallero.sdk.ui_v2.common.viewmodel.DaggerViewModelInjector
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerDocumentBaseComponent
import io.gallero.sdk.ui_v2.di.components.DaggerDocumentCameraComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.DocumentBaseModule
import io.gallero.sdk.ui_v2.di.modules.DocumentModule
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.mappedStrings
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel
import io.gallero.sdk.ui_v2.document.screen.ReviewDestination
import io.gallero.sdk_wrapper.document.SBDWrapper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The document scanner's review destination in an Activity's window, as the scanner's host shows it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (see BarcodeScannerActivityTest): screens another test leaves running don't hold its main dispatcher.
@Config(instrumentedPackages = ["io.gallero.sdk.ui_v2.document.screen.ReviewDestinationKt"])
class DocumentReviewScreenTest : ModuleHostTest() {

    /**
     * Collects every semantics node under a view. For a Compose root it goes level by level: each
     * level is the children of the one before, and takeIf ends the sequence at the first empty
     * level. Plain ViewGroups are searched child by child, and any other view adds nothing.
     */
    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is RootForTest -> generateSequence(listOf(view.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten().toList()
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A node may carry several Text values, so each node's list is flattened into one list of
     * strings.
     */
    private fun texts(activity: Activity) = nodes(activity.window.decorView).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    /** The colour at the middle of the screen, to one bit a channel (the preview is a JPEG). */
    private fun middle(activity: Activity): Int {
        val view = activity.window.decorView
        // Draws the whole decor view into a bitmap the size of the window.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // The mask keeps alpha and only the top bit of each colour channel, so JPEG noise does not
        // change the result. Pure blue 0xFF0000FF gives 0xFF000080, and a noisy 0xFF0507F2 gives
        // the same value.
        return bitmap.getPixel(view.width / 2, view.height / 2) and 0xFF808080.toInt()
    }

    @Test
    fun `behind the licence, the review screen shows the pages of a two-page document`() {
        // Reads host only so that it is set up before any SDK object below is made.
        host
        val sdkUi = DaggerSDKUIComponent.builder().sdkComponent(SdkComponentProvider(RuntimeEnvironment.getApplication()).sdkComponent).build()
        val document = SBDWrapper.documentApi.createDocument().getOrThrow()
        // The first page is red and the second is blue. Each is a 200 x 300 PNG.
        for (color in listOf(Color.RED, Color.BLUE)) {
            val picture = File.createTempFile("page", ".png")
            picture.outputStream().use { Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The page's document image and preview, as its processing behind the licence stores them.
            ImageRef.fromPath(picture.path).use { sdkUi.pageFileStorage().setImageForId(it, document.addPage(it).getOrThrow().uuid, document.uuid, PageFileType.DOCUMENT, true) }
        }
        // The view models as DocumentScannerView makes them: the session from the base component, each screen's from the camera component.
        val flow = DocumentScanningFlow(documentUuid = document.uuid)
        // hostInjector receives the session's factory and images receives the image fetcher
        // factory, both from the same base component.
        val hostInjector = ViewModelInjector()
        val images = GalleroImageFetcherFactoryInjector()
        DaggerDocumentBaseComponent.builder().sDKUIComponent(sdkUi).documentBaseModule(DocumentBaseModule(flow, DocumentNativeConfiguration())).build()
            .apply { inject(hostInjector); inject(images) }
        val session = hostInjector.factory.create(DocumentScannerHostViewModel::class.java)
        // Each getFactory call builds a new camera component from the destination's arguments
        // Bundle. All screens share one session and one flow.
        val screens = object : DaggerViewModelInjector() {
            override fun getFactory(arguments: Bundle) = ViewModelInjector().also {
                DaggerDocumentCameraComponent.builder().sDKUIComponent(sdkUi).documentModule(DocumentModule(arguments, session, flow, DocumentNativeConfiguration())).build().inject(it)
            }.factory
        }
        val zoomScope = GalleroZoomScope()
        // setup() runs the activity through creation to resume, so its window has a size to draw.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val navController = rememberNavController()
            CompositionLocalProvider(
                LocalGalleroTheme provides GalleroTheme(palette = flow.palette, localization = Localization(flow.localization.mappedStrings().toMutableMap())),
                LocalImageFetcherFactory provides images.imageFetcherFactory,
                LocalGalleroZoomElementScope provides zoomScope,
                LocalViewModelInjector provides screens,
            ) {
                // The graph holds only the review destination, which is also where it starts.
                NavHost(navController, startDestination = "review") {
                    composable("review") { ReviewDestination(it, true, rememberCoroutineScope(), session, navController) }
                }
            }
        }
        // Gives composition and image loading time before anything is read.
        host.settle(3000, activity)

        val pages = document.pageIds()
        // Both pages are laid out in the pager; it opens on the last one, its blue picture in the middle.
        assertEquals(pages.toSet(), zoomScope.mapOf.keys)
        assertTrue(texts(activity).containsAll(listOf("Review (2)", "Page 2 of 2")))
        assertEquals(Color.BLUE and 0xFF808080.toInt(), middle(activity))

        // A swipe to the right shows the first page, red; Delete deletes the page shown.
        val start = SystemClock.uptimeMillis()
        // Every event of the gesture shares the down time start and the fixed y of 220. Only the
        // event time and x change.
        fun touch(action: Int, x: Float) = activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, 220f, 0))
        touch(MotionEvent.ACTION_DOWN, 100f)
        // Ten moves of 20 px take x from 100 to 300 (step 10 gives 100 + 200). The short settle
        // before each move lets the pager follow the drag.
        for (step in 1..10) { host.settle(20, activity); touch(MotionEvent.ACTION_MOVE, 100f + step * 20) }
        touch(MotionEvent.ACTION_UP, 300f)
        // Lets the pager finish settling on the first page.
        host.settle(1500, activity)
        assertTrue(texts(activity).contains("Page 1 of 2"))
        assertEquals(Color.RED and 0xFF808080.toInt(), middle(activity))
        // Finds the first node that is both clickable and labelled Delete, and calls its click
        // action directly instead of dispatching a touch.
        nodes(activity.window.decorView).first { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null && node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Delete" }
        }
            .config[SemanticsActions.OnClick].action!!.invoke()
        host.settle(500, activity)
        // Delete opens the session's alert dialog, and its OK confirms. The !! fails the test if
        // no dialog was shown.
        session.alertDialog.value!!.okButtonClick()
        host.settle(500, activity)
        // Reloads the document from storage. Page 1 was the one shown and deleted, so only the
        // second page id remains.
        assertEquals(listOf(pages[1]), SBDWrapper.documentApi.loadDocument(document.uuid).getOrThrow().pageIds())
    }
}
