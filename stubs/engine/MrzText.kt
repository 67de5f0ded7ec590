/*
 * Engine stand-in (see README): reads machine readable zones (ICAO 9303 TD1, TD2 and TD3) from
 * their text and checks their check digits.
 */
package engine

import io.gallero.sdk.genericdocument.FieldValidationStatus
import io.gallero.sdk.mrz.MrzIncompleteResultHandling
import io.gallero.sdk.mrz.MrzScannerResult

internal object MrzText {

    private fun value(c: Char) = when (c) {
        in '0'..'9' -> c - '0'
        in 'A'..'Z' -> c - 'A' + 10
        else -> 0
    }

    fun checkDigit(s: String): Char = '0' + s.foldIndexed(0) { i, sum, c -> sum + value(c) * intArrayOf(7, 3, 1)[i % 3] } % 10

    private fun text(s: String) = s.trimEnd('<').replace('<', ' ')

    private fun check(name: String, data: String, digit: Char) =
        digit.toString().field(name, if (checkDigit(data) == digit) FieldValidationStatus.VALID else FieldValidationStatus.INVALID)

    private fun names(s: String) = listOf(
        text(s.substringBefore("<<")).field("Surname"),
        text(s.substringAfter("<<", "")).field("GivenNames")
    )

    fun parse(raw: String, handling: MrzIncompleteResultHandling): MrzScannerResult {
        val l = raw.trim().lines().map { it.trim().replace(' ', '<').uppercase() }.filter { it.isNotEmpty() }
        val fields = when {
            l.size == 3 && l.all { it.length == 30 } -> listOf(
                text(l[0].substring(0, 2)).field("DocumentType"),
                text(l[0].substring(2, 5)).field("IssuingAuthority"),
                text(l[0].substring(5, 14)).field("DocumentNumber"),
                check("CheckDigitDocumentNumber", l[0].substring(5, 14), l[0][14]),
                text(l[0].substring(15, 30)).field("OptionalData1"),
                l[1].substring(0, 6).field("BirthDate"),
                check("CheckDigitBirthDate", l[1].substring(0, 6), l[1][6]),
                text(l[1].substring(7, 8)).field("Gender"),
                l[1].substring(8, 14).field("ExpiryDate"),
                check("CheckDigitExpiryDate", l[1].substring(8, 14), l[1][14]),
                text(l[1].substring(15, 18)).field("Nationality"),
                text(l[1].substring(18, 29)).field("OptionalData2"),
                check("CheckDigitGeneral", l[0].substring(5, 30) + l[1].substring(0, 7) + l[1].substring(8, 15) + l[1].substring(18, 29), l[1][29])
            ) + names(l[2])
            l.size == 2 && (l.all { it.length == 36 } || l.all { it.length == 44 }) -> {
                val td3 = l[0].length == 44
                val end = l[1].length - 1
                listOf(
                    text(l[0].substring(0, 2)).field("DocumentType"),
                    text(l[0].substring(2, 5)).field("IssuingAuthority"),
                    text(l[1].substring(0, 9)).field("DocumentNumber"),
                    check("CheckDigitDocumentNumber", l[1].substring(0, 9), l[1][9]),
                    text(l[1].substring(10, 13)).field("Nationality"),
                    l[1].substring(13, 19).field("BirthDate"),
                    check("CheckDigitBirthDate", l[1].substring(13, 19), l[1][19]),
                    text(l[1].substring(20, 21)).field("Gender"),
                    l[1].substring(21, 27).field("ExpiryDate"),
                    check("CheckDigitExpiryDate", l[1].substring(21, 27), l[1][27]),
                    text(l[1].substring(28, if (td3) 42 else end)).field(if (td3) "PersonalNumber" else "OptionalData1"),
                    check("CheckDigitGeneral", l[1].substring(0, 10) + l[1].substring(13, 20) + l[1].substring(21, end), l[1][end])
                ) + (if (td3) listOf(check("CheckDigitPersonalNumber", l[1].substring(28, 42), l[1][42])) else emptyList()) + names(l[0].substring(5))
            }
            else -> return MrzScannerResult(false, raw, null)
        }
        val complete = fields.none { it.status == FieldValidationStatus.INVALID }
        if (!complete && handling == MrzIncompleteResultHandling.REJECT) return MrzScannerResult(false, raw, null)
        return MrzScannerResult(true, raw, genericDocument("MRZ", fields))
    }
}
