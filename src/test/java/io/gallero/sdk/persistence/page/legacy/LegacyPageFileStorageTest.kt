/*
 * Follows one page through the SDK's legacy page file storage. add stores a bitmap and returns the
 * page id. setImageForId then replaces the DOCUMENT image while the ORIGINAL stays, and remove
 * deletes the page's files and its entry. Stored images are read back through the SDK's file
 * processor, and files are checked for on disk by the path of their URIs.
 */
package io.gallero.sdk.persistence.page.legacy

import android.graphics.Bitmap
import android.graphics.Color
import io.gallero.page.PageImageSource
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.persistence.page.PageFileType
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LegacyPageFileStorageTest {

    /**
     * Every test bitmap is 20 high, so the width alone tells the stored images apart.
     */
    private fun bitmap(width: Int, color: Int) = Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    @Test
    fun pagesAreAddedGetANewImageAndAreRemoved() {
        val sdk = GalleroSDK(RuntimeEnvironment.getApplication(), GalleroSDK.Configuration())
        val storage = sdk.legacyPageFileStorage
        val fileIOProcessor = sdk.fileIOProcessor()

        val pageId = storage.add(bitmap(30, Color.RED), PageImageSource.IMPORTED)
        assertEquals(listOf(pageId), storage.storedPages)
        // Right after add, the DOCUMENT image is the added red bitmap.
        assertTrue(Color.red(fileIOProcessor.readImage(storage.getImageURI(pageId, PageFileType.DOCUMENT)).getPixel(5, 5)) > 200)

        // Replacing the DOCUMENT image with a blue one 10 wide leaves the 30-wide ORIGINAL as it
        // was, and a preview file then exists for the DOCUMENT image.
        storage.setImageForId(bitmap(10, Color.BLUE), pageId, PageFileType.DOCUMENT)
        val document = fileIOProcessor.readImage(storage.getImageURI(pageId, PageFileType.DOCUMENT))
        assertEquals(10, document.width)
        assertTrue(Color.blue(document.getPixel(5, 5)) > 200)
        assertEquals(30, fileIOProcessor.readImage(storage.getImageURI(pageId, PageFileType.ORIGINAL)).width)
        assertTrue(File(storage.getPreviewImageURI(pageId, PageFileType.DOCUMENT).path!!).exists())

        // remove returns true for a stored page. Afterwards its original file is gone and
        // storedPages is empty.
        assertTrue(storage.remove(pageId))
        assertFalse(File(storage.getImageURI(pageId, PageFileType.ORIGINAL).path!!).exists())
        assertEquals(emptyList<String>(), storage.storedPages)
    }
}
