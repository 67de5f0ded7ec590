/*
 * Tests the work behind the module's recognizer, document verification and analytics methods once
 * their licence check has passed. It uses ModuleHostTest's host and its behindTheLicence helper on
 * the wrapper's operation objects. Recognizer inputs come from picture(), a 300x200 PNG of a white
 * card on dark grey. Some results are passed through the module's result delegate by resolved(),
 * the form JS would get. The analytics test depends on its order of calls: subscribe, register an
 * event, initialize again, subscribe again, register, unsubscribe with null, register, then read
 * the events the host recorded.
 */
package io.gallero.sdk.reactnative

import android.graphics.Bitmap
import android.graphics.Color
import com.facebook.react.modules.core.DeviceEventManagerModule
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.analytics.AnalyticsEventFactory
import io.gallero.sdk.genericdocument.Field
import io.gallero.sdk.genericdocument.FieldType
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentType
import io.gallero.sdk.genericdocument.OcrResult
import io.gallero.sdk.reactnative.extensions.toWritableMap
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.document.operations.analytics.SBDAnalytics
import io.gallero.sdk_wrapper.document.operations.doc_data_extractor.SBDDocumentDataExtractor
import io.gallero.sdk_wrapper.document.operations.recognizers.check.SBDCheckRecognizer
import io.gallero.sdk_wrapper.document.operations.recognizers.credit_card.SBDCreditCardRecognizer
import io.gallero.sdk_wrapper.document.operations.recognizers.doc_data_extractor.SBDDocDataExtractorRecognizeOnImageArgs
import io.gallero.sdk_wrapper.document.operations.recognizers.mrz.SBDMrzRecognizeOnImageArgs
import io.gallero.sdk_wrapper.extensions.deserialize
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The recognizers' and analytics' @ReactMethods. The licence refuses them all, so their tests begin
 * behind it: with the part of each operation that runs once the licence is checked.
 */
@RunWith(RobolectricTestRunner::class)
class GalleroSDKModuleRecognizersTest : ModuleHostTest() {
    /** A picture: a white card on a dark table. */
    private fun picture(): File = File.createTempFile("picture", ".png").also { file ->
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
        // The card covers x from 50 to 249 and y from 40 to 159, a 200x120 white area with dark
        // margin all round.
        for (x in 50 until 250) for (y in 40 until 160) bitmap.setPixel(x, y, Color.WHITE)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** [result] as the module's delegate resolves it to JS. */
    private fun resolved(result: JSONObject) =
        ReactNativeHost.HostPromise("result").also { GalleroSDKPluginResultDelegate(it).onResult(result) }.value as JSONObject

    @Test
    fun `behind the licence, the recognizers read the image their JSON arguments name`() {
        // The value of host is discarded; the line only makes its getter run before SBDWrapper is
        // used.
        host
        val image = JSONObject().put("imageFileUri", picture().path)
        // Check recognition with DETECT_DOCUMENT finds the card, so the detection status is OK.
        val check = behindTheLicence(SBDCheckRecognizer, "dispatchCheckRecognition",
            JSONObject().put("image", image).put("configuration", JSONObject().put("documentDetectionMode", "DETECT_DOCUMENT"))) as JSONObject
        assertEquals("OK", check.getJSONObject("documentDetectionResult").getString("status"))
        val card = behindTheLicence(SBDCreditCardRecognizer, "dispatchCreditCardRecognition", JSONObject().put("image", image)) as JSONObject
        // The credit card result's quad has four entries.
        assertEquals(4, card.getJSONArray("quad").length())

        // scanMrzFromImage and extractDocumentDataFromImage, past their licence check.
        val mrzArgs = JSONObject().put("image", image).deserialize(SBDMrzRecognizeOnImageArgs::class.java)
        // The JSON gives no configuration, so the scanner uses the deserialized default. The
        // picture holds no MRZ, so success is false.
        val mrz = mrzArgs.image.imageRef.use { SBDWrapper.galleroSDK.createMrzScanner(mrzArgs.configuration).getOrThrow().run(it).getOrThrow().toJson() }
        assertEquals(false, resolved(mrz).getBoolean("success"))
        val dataArgs = JSONObject().put("image", image).deserialize(SBDDocDataExtractorRecognizeOnImageArgs::class.java)
        val extractor = SBDWrapper.docDataExtractor.apply { setConfiguration(dataArgs.configuration).getOrThrow() }
        // The extractor does not recognise the plain card and reports ERROR_UNKNOWN_DOCUMENT.
        assertEquals("ERROR_UNKNOWN_DOCUMENT", resolved(dataArgs.image.imageRef.use { extractor.run(it).getOrThrow().toJson() }).getString("status"))

        // parseBarcodeDocument, past its licence check.
        val vCard = SBDWrapper.getBarcodeDocumentParser().parse("BEGIN:VCARD\nVERSION:3.0\nFN:Erika Mustermann\nEND:VCARD").getOrThrow()
        // The text is parsed as a vCard, and the resolved JSON names its document type VCard.
        assertEquals("VCard", resolved(vCard.toJson()).getJSONObject("parsedDocument").getJSONObject("type").getString("name"))
    }

    @Test
    fun `verifyDocument settles its promise without document parts, and behind the licence verifies parts given as JSON`() {
        // With no document parts in its JSON, verifyDocument settles with an Exception, so the
        // call returns rather than waiting.
        assertTrue(host.call("verifyDocument", JSONObject()) is Exception)

        // Each part is a DeIdCardFront document with one ID field read at confidence 1.0; the two
        // parts differ only in that value.
        fun part(id: String) = GenericDocument(GenericDocumentType("DeIdCardFront", "DeIdCardFront", "DeIdCardFront"),
            listOf(Field(FieldType("ID", "ID", "ID", null), OcrResult(id, 1.0), polygonInRoot = emptyList())), emptyList(), emptyList(), emptyList()).toJson()
        val report = behindTheLicence(SBDDocumentDataExtractor, "deserializeAndVerify", listOf(part("T22000129"), part("T22000130"))) as JSONObject
        // The two ID values differ, so the consistency check is FAILED, and fieldTypeNames lists
        // ID alone.
        assertEquals("FAILED", report.getJSONObject("consistencyVerificationReport").getString("status"))
        assertEquals(JSONArray().put("ID").toString(), report.getJSONObject("consistencyVerificationReport").getJSONArray("fieldTypeNames").toString())
    }

    @Test
    fun `behind the licence, the SDK's analytics events reach JS, after a new initialize too, until the callback is removed`() {
        host
        // The handler setAnalyticsServiceCallback gives SBDAnalytics.
        val toJs: (JSONObject) -> Unit = { event ->
            host.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(GalleroSDKModule.ANALYTICS_EVENT, event.toWritableMap())
        }
        // Subscribing with toJs returns null, and the event registered next reaches JS with the
        // value ACCEPTABLE.
        assertEquals(null, behindTheLicence(SBDAnalytics, "updateSubscription", toJs))
        GalleroSDK.sdkComponent.analyticsTracker().registerEvent(AnalyticsEventFactory.scannedImageQualityResult.apply { values = listOf("ACCEPTABLE") })
        // initialize runs again through the module; the second subscription after it makes the
        // POOR event arrive.
        host.call("initialize", JSONObject())
        assertEquals(null, behindTheLicence(SBDAnalytics, "updateSubscription", toJs))
        GalleroSDK.sdkComponent.analyticsTracker().registerEvent(AnalyticsEventFactory.scannedImageQualityResult.apply { values = listOf("POOR") })
        // Subscribing with null removes the callback, so the retakeImage event registered after it
        // never reaches JS.
        assertEquals(null, behindTheLicence(SBDAnalytics, "updateSubscription", null))
        GalleroSDK.sdkComponent.analyticsTracker().registerEvent(AnalyticsEventFactory.retakeImage)

        val events = host.events.filter { it.first == GalleroSDKModule.ANALYTICS_EVENT }.map { it.second!! }
        // Exactly two events arrive, one for each quality value, so the second initialize neither
        // repeats an event nor drops one. values is compared as its JSON array text, such as
        // ["POOR"].
        assertEquals(listOf("ACCEPTABLE", "POOR").map { "scannedImageQualityResult" to "[\"$it\"]" }, events.map { it.getString("name") to it.getJSONArray("values").toString() })
    }
}
