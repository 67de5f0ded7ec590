/*
 * Engine stand-in (see README): parses the barcode document formats that are plain text
 * (SEPA/EPC, Swiss QR bill, vCard, GS1 element strings, HIBC, IATA boarding passes, AAMVA
 * driver licences) into generic documents. Binary formats are reported as not found.
 */
package engine

import io.gallero.sdk.barcode.BarcodeDocumentFormat
import io.gallero.sdk.genericdocument.FieldValidationStatus
import io.gallero.sdk.genericdocument.GenericDocument
import java.math.BigInteger

internal object BarcodeDocuments {

    fun parse(text: String, formats: List<BarcodeDocumentFormat>): GenericDocument? =
        formats.firstNotNullOfOrNull { format ->
            runCatching {
                when (format) {
                    BarcodeDocumentFormat.SEPA -> sepa(text)
                    BarcodeDocumentFormat.SWISS_QR -> swissQr(text)
                    BarcodeDocumentFormat.VCARD -> vCard(text)
                    BarcodeDocumentFormat.GS1 -> gs1(text)
                    BarcodeDocumentFormat.HIBC -> hibc(text)
                    BarcodeDocumentFormat.BOARDING_PASS -> boardingPass(text)
                    BarcodeDocumentFormat.AAMVA -> aamva(text)
                    else -> null
                }
            }.getOrNull()
        }

    private fun lines(text: String) = text.replace("\r\n", "\n").split('\n')

    /** ISO 13616 check: the IBAN moved four places and read as a number is 1 modulo 97. */
    private fun ibanValid(iban: String): Boolean {
        val s = iban.replace(" ", "").uppercase()
        if (s.length < 15 || !s.all { it.isLetterOrDigit() }) return false
        val digits = (s.substring(4) + s.substring(0, 4)).map { if (it.isDigit()) "$it" else "${it - 'A' + 10}" }.joinToString("")
        return BigInteger(digits).mod(BigInteger.valueOf(97)) == BigInteger.ONE
    }

    /** EPC069-12 SEPA credit transfer. */
    private fun sepa(text: String): GenericDocument? {
        val l = lines(text)
        if (l.size < 7 || l[0] != "BCD" || l[3] != "SCT" || !ibanValid(l[6])) return null
        val names = listOf("Version", "CharacterSet", "Identification", "BIC", "ReceiverName", "ReceiverIBAN",
            "Amount", "Purpose", "RemittanceReference", "RemittanceText", "Information")
        return genericDocument("SEPA", l.drop(1).zip(names).filter { it.first.isNotEmpty() }.map { (v, n) -> v.field(n) })
    }

    /** Swiss QR bill, version 2.x. */
    private fun swissQr(text: String): GenericDocument? {
        val l = lines(text).map { it.trim() }
        if (l.size < 31 || l[0] != "SPC" || !l[1].startsWith("02") || l[30] != "EPD" || !ibanValid(l[3])) return null
        val names = listOf("Version", "Coding", "IBAN", "CreditorAddressType", "CreditorName", "CreditorStreetOrAddressLine1",
            "CreditorBuildingNumberOrAddressLine2", "CreditorPostalCode", "CreditorTown", "CreditorCountry",
            "UltimateCreditorAddressType", "UltimateCreditorName", "UltimateCreditorStreetOrAddressLine1",
            "UltimateCreditorBuildingNumberOrAddressLine2", "UltimateCreditorPostalCode", "UltimateCreditorTown",
            "UltimateCreditorCountry", "Amount", "Currency", "DebtorAddressType", "DebtorName",
            "DebtorStreetOrAddressLine1", "DebtorBuildingNumberOrAddressLine2", "DebtorPostalCode", "DebtorTown",
            "DebtorCountry", "ReferenceType", "Reference", "UnstructuredMessage")
        return genericDocument("SwissQR", l.drop(1).zip(names).filter { it.first.isNotEmpty() }.map { (v, n) -> v.field(n) })
    }

    private fun vCard(text: String): GenericDocument? {
        val l = lines(text).map { it.trim() }.filter { it.isNotEmpty() }
        if (l.first() != "BEGIN:VCARD" || l.last() != "END:VCARD") return null
        return genericDocument("VCard", l.subList(1, l.size - 1).filter { ':' in it }.map {
            it.substringAfter(':').field(it.substringBefore(':').substringBefore(';').uppercase())
        })
    }

    private val gs1FixedLengths = mapOf("00" to 18, "01" to 14, "02" to 14, "11" to 6, "12" to 6, "13" to 6,
        "15" to 6, "16" to 6, "17" to 6, "20" to 2)

    /** GS1 element string, written "(01)0950...(17)..." or with FNC1 (GS) separators. */
    private fun gs1(text: String): GenericDocument? {
        val fields = mutableListOf<FieldValue>()
        if (text.startsWith("(")) {
            Regex("""\((\d{2,4})\)([^(]*)""").findAll(text).forEach { fields += it.groupValues[2].field("AI" + it.groupValues[1]) }
        } else {
            // Without parentheses only a symbology identifier or FNC1 marks the text as GS1.
            val prefix = listOf("]C1", "]d2", "]Q3", "]e0", "\u001d").firstOrNull { text.startsWith(it) } ?: return null
            var rest = text.removePrefix(prefix)
            while (rest.isNotEmpty()) {
                val ai2 = rest.take(2)
                val (aiLength, valueLength) = when {
                    ai2 in gs1FixedLengths -> 2 to gs1FixedLengths[ai2]
                    ai2[0] == '3' && ai2 != "30" && ai2 != "37" -> 4 to 6
                    ai2 == "41" -> 3 to 13
                    ai2[0] == '7' || ai2[0] == '8' -> 4 to null
                    ai2[0] == '2' && ai2 !in listOf("21", "22") -> 3 to null
                    else -> 2 to null
                }
                val body = rest.drop(aiLength)
                val value = if (valueLength != null) body.take(valueLength) else body.substringBefore('\u001d')
                require(value.isNotEmpty())
                fields += value.field("AI" + rest.take(aiLength))
                rest = body.drop(value.length).removePrefix("\u001d")
            }
        }
        return if (fields.isEmpty() || fields.any { !it.name.drop(2).all(Char::isDigit) }) null else genericDocument("GS1", fields)
    }

    private const val HIBC_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%"

    /** HIBC primary data: "+", labeler code, product number, unit of measure, modulo-43 check character. */
    private fun hibc(text: String): GenericDocument? {
        if (!text.startsWith("+") || text.length < 8) return null
        val data = text.trimEnd('*')
        val check = data.dropLast(1).sumOf { HIBC_CHARS.indexOf(it).also { i -> require(i >= 0) } } % 43
        val valid = HIBC_CHARS[check] == data.last()
        val primary = data.drop(1).dropLast(1).substringBefore('/')
        return genericDocument("HIBC", listOf(
            primary.take(4).field("LabelerIdentificationCode"),
            primary.drop(4).dropLast(1).field("ProductOrCatalogNumber"),
            primary.takeLast(1).field("UnitOfMeasureID"),
            data.last().toString().field("CheckCharacter", if (valid) FieldValidationStatus.VALID else FieldValidationStatus.INVALID)
        ))
    }

    /** IATA BCBP mandatory items of the first leg. */
    private fun boardingPass(text: String): GenericDocument? {
        if (text.length < 58 || text[0] != 'M' || !text[1].isDigit()) return null
        val items = listOf("FormatCode" to 0..0, "NumberOfLegs" to 1..1, "PassengerName" to 2..21, "ElectronicTicketIndicator" to 22..22,
            "PNRCode" to 23..29, "FromAirport" to 30..32, "ToAirport" to 33..35, "OperatingCarrier" to 36..38,
            "FlightNumber" to 39..43, "DateOfFlight" to 44..46, "CompartmentCode" to 47..47, "SeatNumber" to 48..51,
            "CheckInSequenceNumber" to 52..56, "PassengerStatus" to 57..57)
        return genericDocument("BoardingPass", items.map { (n, r) -> text.substring(r).trim().field(n) })
    }

    /** AAMVA driver licence: data elements of three letters each, one a line. */
    private fun aamva(text: String): GenericDocument? {
        if (!text.startsWith("@") || !text.contains("ANSI ")) return null
        val element = Regex("^D[A-Z]{2}.")
        val fields = lines(text.replace('\r', '\n')).map { it.trim() }
            .map { if (it.startsWith("DL") && element.containsMatchIn(it.drop(2))) it.drop(2) else it }
            .filter { element.containsMatchIn(it) }
            .map { it.drop(3).field(it.take(3)) }
        return if (fields.isEmpty()) null else genericDocument("AAMVA", fields)
    }
}
