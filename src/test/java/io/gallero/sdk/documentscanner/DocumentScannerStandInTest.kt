/*
 * Checks the document enhancer's straightening and the document scanner's detection on 200 x 100
 * images drawn by hand: dark grey, with an optional white filled polygon. Straightening a given
 * quadrilateral must give an upright image sized from its edge lengths. Detection must return the
 * drawn corners in normalized coordinates, produce a cropped image on scan and report nothing on a
 * plain image.
 */
package io.gallero.sdk.documentscanner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.image.ImageRef
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentScannerStandInTest {

    /** A dark image with a light quadrilateral of these corners (pixels) on it. */
    private fun imageWith(vararg corners: PointF) = ImageRef.fromBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.DKGRAY)
        // With no corners nothing is drawn, leaving a plain dark image; close() joins the last
        // corner back to the first.
        if (corners.isNotEmpty()) Canvas(this).drawPath(Path().apply {
            moveTo(corners[0].x, corners[0].y)
            corners.drop(1).forEach { lineTo(it.x, it.y) }
            close()
        }, Paint().apply { color = Color.WHITE })
    })

    @Test
    fun straighteningAQuadrilateralGivesAnUprightImageOfItsSize() {
        val enhancer = GalleroSdkDocumentEnhancer.create().getOrThrow()
        // Normalized corners in order top-left, top-right, bottom-right, bottom-left, scaled by
        // 200 x 100 when measured.
        val corners = listOf(PointF(0.1f, 0.2f), PointF(0.6f, 0.1f), PointF(0.7f, 0.9f), PointF(0.2f, 0.8f))
        imageWith().use { image ->
            val straightened = enhancer.straighten(image, DocumentStraighteningParameters(), corners).getOrThrow().straightenedImage!!
            val info = straightened.info().getOrThrow()
            // Mean lengths of the opposite edges: top and bottom ~100.5, left ~63.2 and right ~82.5.
            assertEquals(100, info.width)
            // Height is the mean of left and right, (63.246 + 82.462) / 2 = 72.85, rounded to 73;
            // width comes from 100.499, rounded to 100.
            assertEquals(73, info.height)
        }
    }

    @Test
    fun detectionFindsALightQuadrilateralOnADarkImageAndNothingOnAPlainOne() {
        val scanner = GalleroSDK(RuntimeEnvironment.getApplication(), GalleroSDK.Configuration()).createDocumentScanner().getOrThrow()
        // Dividing the pixel corners by 200 and 100 gives the expected points, for example (40,
        // 20) becomes (0.2, 0.2).
        imageWith(PointF(40f, 20f), PointF(160f, 10f), PointF(170f, 90f), PointF(30f, 80f)).use { image ->
            val result = scanner.run(image).getOrThrow()
            assertEquals(DocumentDetectionStatus.OK, result.status)
            val expected = listOf(PointF(0.2f, 0.2f), PointF(0.8f, 0.1f), PointF(0.85f, 0.9f), PointF(0.15f, 0.8f))
            result.pointsNormalized.zip(expected).forEach { (found, corner) ->
                assertEquals(corner.x, found.x, 0.03f)
                assertEquals(corner.y, found.y, 0.05f)
            }
            // scan on the same image also yields a cropped image.
            assertTrue(scanner.scan(image).getOrThrow().croppedImage != null)
        }
        imageWith().use { image ->
            assertEquals(DocumentDetectionStatus.ERROR_NOTHING_DETECTED, scanner.run(image).getOrThrow().status)
        }
    }
}
