/*
 * Carries the image input and scanner configuration for one credit card recognition; either
 * defaults to a new instance.
 */
package io.gallero.sdk_wrapper.document.operations.recognizers.credit_card

import io.gallero.sdk.creditcard.CreditCardScannerConfiguration
import io.gallero.sdk_wrapper.arguments.SBImageInput

class SBDCreditCardRecognizeOnImageArgs(
    val image: SBImageInput = SBImageInput(),
    val configuration: CreditCardScannerConfiguration = CreditCardScannerConfiguration()
)
