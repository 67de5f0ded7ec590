/*
 * Checks that UI configuration objects built from JSON keep their values when written back with
 * toJson and when sent through an Android Parcel. An alert dialog, a view finder picked by its
 * _type key and a palette are each read from JSON. Each is then compared with a copy rebuilt from
 * its own toJson output and with a copy read back from a Parcel. Robolectric supplies a working
 * Parcel on the JVM.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {

    /**
     * Writes the value into a fresh Parcel, then rewinds it to position 0 so the read starts at
     * the written bytes rather than at the end. It reads the value back with T's class loader and
     * recycles the parcel after the read.
     */
    private inline fun <reified T : Parcelable> parcelled(value: T): T {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(value, 0)
        parcel.setDataPosition(0)
        return parcel.readParcelable<T>(T::class.java.classLoader)!!.also { parcel.recycle() }
    }

    @Test
    fun aConfigurationGivenAsJsonComesBackTheSameThroughToJsonAndAParcel() {
        // As a launcher passes it: RGBA colours, nested buttons, a finder chosen by its _type.
        val json = JSONObject(
            """{"title": {"text": "?cancelTitle", "color": "#FF000080", "visible": true, "useShadow": false},
               "okButton": {"visible": true, "text": "Yes", "accessibilityDescription": "",
                  "background": {"strokeColor": "#00000000", "fillColor": "#11223344", "strokeWidth": 1.5},
                  "foreground": {"iconVisible": false, "color": "?sbColorOnPrimary", "useShadow": true}},
               "actionButton": {"visible": false}}"""
        )
        val dialog = GalleroAlertDialog(json)
        assertEquals("Yes", dialog.okButton.text)
        // Colours arrive as RGBA and are kept as ARGB, so the last byte pair moves to the front:
        // 11 22 33 44 (R G B A) becomes #44112233.
        assertEquals("#44112233", dialog.okButton.background.fillColor.value)
        assertFalse(dialog.actionButton.visible)
        // The JSON has no cancelButton, so that button keeps its default text.
        assertEquals("Cancel", dialog.cancelButton.text)
        assertEquals(dialog, GalleroAlertDialog(dialog.toJson()))
        assertEquals(dialog, parcelled(dialog))
        // Compares the JSON text after a round trip through a string, so key order and number
        // formatting must come out the same each time.
        assertEquals(dialog.toJson().toString(), GalleroAlertDialog(JSONObject(dialog.toJson().toString())).toJson().toString())

        // invoke takes a Map rather than JSON. The top-level _type selects
        // ViewFinderConfiguration, and the nested style's own _type selects FinderStrokedStyle.
        val finder = BaseViewFinderConfiguration.invoke(JSONObject(
            """{"_type": "ViewFinderConfiguration", "visible": false, "aspectRatio": {"width": 4, "height": 3},
               "style": {"_type": "FinderStrokedStyle", "strokeWidth": 5}}"""
        ).let { io.gallero.common.toMap(it) }) as ViewFinderConfiguration
        assertFalse(finder.visible)
        assertTrue(finder.style is FinderStrokedStyle)
        assertEquals(finder, BaseViewFinderConfiguration.invoke(io.gallero.common.toMap(finder.toJson())))
        assertEquals(finder, parcelled(finder))

        val palette = Palette(JSONObject("""{"sbColorPrimary": "#00FF00FF"}"""))
        // Same RGBA-to-ARGB move: #00FF00FF has alpha FF last, so it is stored as #FF00FF00.
        assertEquals("#FF00FF00", palette.namedMap.getValue("sbColorPrimary").value)
        assertEquals(palette, Palette(palette.toJson()))
        assertEquals(palette, parcelled(palette))
    }
}
