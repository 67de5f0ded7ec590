package io.gallero.sdk.creditcard

/**
 * Status of a credit card scan.
 */
enum class CreditCardScanningStatus {
    SUCCESS,
    INCOMPLETE,
    ERROR_NOTHING_FOUND;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): CreditCardScanningStatus = valueOf(json)
    }
}
