/*
 * Checks the MRZ parser from GalleroSDK on three zone layouts, passed as newline-joined text: two
 * lines of 44 characters, two of 36 and three of 30. Every parse returns Result.Success, even for
 * text that is not an MRZ. The outcome lies in the data's success flag, its document fields and
 * each field's validation status. In the TD3 test the order of calls matters: setConfiguration
 * switches the parser to REJECT only after the default handling has been checked on the changed
 * zone.
 */
package io.gallero.sdk.mrz

import org.robolectric.RuntimeEnvironment
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.genericdocument.FieldValidationStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MrzParserTest {
    /**
     * Built from the Robolectric application when each test instance is created; each test makes
     * its own parser from it.
     */
    private val sdk = GalleroSDK(RuntimeEnvironment.getApplication())

    // The specimen passport of ICAO 9303 part 4.
    private val td3 = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\nL898902C36UTO7408122F1204159ZE184226B<<<<<10"

    @Test
    fun td3ParsesIntoItsFieldsAndAChangedCheckDigitIsReported() {
        // The cast fails the test with a ClassCastException if creation returns any result other
        // than Success.
        val parser = (sdk.createMrzParser() as Result.Success).data
        val result = (parser.parse(td3) as Result.Success).data

        assertTrue(result.success)
        // Fields are keyed by their type name, which is how Surname, GivenNames and the CheckDigit
        // fields are looked up.
        val fields = result.document!!.fields.associateBy { it.type.name }
        assertEquals("ERIKSSON", fields.getValue("Surname").value!!.text)
        assertEquals("ANNA MARIA", fields.getValue("GivenNames").value!!.text)
        assertEquals("L898902C3", fields.getValue("DocumentNumber").value!!.text)
        assertEquals("740812", fields.getValue("BirthDate").value!!.text)
        assertEquals("UTO", fields.getValue("Nationality").value!!.text)
        // Every field whose type name starts with CheckDigit must be VALID on the unchanged zone.
        assertTrue(fields.filterKeys { it.startsWith("CheckDigit") }.values.all { it.validationStatus == FieldValidationStatus.VALID })

        // The document number's check digit 6 becomes 5.
        val changed = td3.replace("L898902C36", "L898902C35")
        // Under the default configuration the changed zone still yields a document, with the wrong
        // digit marked on its fields.
        val accepted = (parser.parse(changed) as Result.Success).data
        val status = accepted.document!!.fields.associateBy { it.type.name }.mapValues { it.value.validationStatus }
        // Both the document number's own check digit and the general one, which also covers that
        // field, turn INVALID.
        assertEquals(FieldValidationStatus.INVALID, status["CheckDigitDocumentNumber"])
        assertEquals(FieldValidationStatus.INVALID, status["CheckDigitGeneral"])

        // With REJECT the parse still returns Result.Success, but its success flag is false for
        // the same changed zone.
        parser.setConfiguration(MrzParserConfiguration(MrzIncompleteResultHandling.REJECT))
        assertFalse((parser.parse(changed) as Result.Success).data.success)
    }

    @Test
    fun td1AndTd2AreReadAndOtherTextIsNotAnMrz() {
        val parser = (sdk.createMrzParser() as Result.Success).data
        val td1 = "I<UTOD231458907<<<<<<<<<<<<<<<\n7408122F1204159UTO<<<<<<<<<<<6\nERIKSSON<<ANNA<MARIA<<<<<<<<<<"
        val td2 = "I<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<\nD231458907UTO7408122F1204159<<<<<<<6"

        // Both layouts hold the same document number, and every check digit in each must validate.
        listOf(td1, td2).forEach {
            val fields = (parser.parse(it) as Result.Success).data.document!!.fields.associateBy { f -> f.type.name }
            assertEquals("D23145890", fields.getValue("DocumentNumber").value!!.text)
            assertTrue(fields.filterKeys { k -> k.startsWith("CheckDigit") }.values.all { f -> f.validationStatus == FieldValidationStatus.VALID })
        }
        // Plain text is not an error: the Result is Success and only its success flag is false.
        assertFalse((parser.parse("not a machine readable zone") as Result.Success).data.success)
    }
}
