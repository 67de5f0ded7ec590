/*
 * Engine stand-in (see README): the credit card scanner's natives. Reading the card takes
 * recognition that is not here: it finds the card's outline only, and reports the scan as
 * incomplete when there is one.
 */
package engine

import io.gallero.common.Result
import io.gallero.sdk.creditcard.CreditCardScannerConfiguration
import io.gallero.sdk.creditcard.CreditCardScanningResult
import io.gallero.sdk.creditcard.CreditCardScanningStatus
import io.gallero.sdk.creditcard.GalleroSdkCreditCardScanner
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.image.ImageRef
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(GalleroSdkCreditCardScanner::class)
class ShadowGalleroSdkCreditCardScanner {
    @RealObject
    private lateinit var real: GalleroSdkCreditCardScanner

    @Implementation
    fun initNative(configuration: CreditCardScannerConfiguration): Result<Unit> = initialized(real)

    @Implementation
    fun disposeNative() {}

    @Implementation
    fun clearResultNative() {}

    @Implementation
    fun runNative(image: ImageRef): Result<CreditCardScanningResult> {
        val outline = image.bitmap().detectOutline()
        val status = if (outline.status == DocumentDetectionStatus.OK) CreditCardScanningStatus.INCOMPLETE else CreditCardScanningStatus.ERROR_NOTHING_FOUND
        return Result.Success(CreditCardScanningResult(outline.status, status, null, outline.points, outline.pointsNormalized))
    }
}
