/*
 * Engine stand-in (see README): the check scanner's natives. Reading the magnetic ink line takes
 * recognition that is not here: it finds the check's outline only.
 */
package engine

import io.gallero.common.Result
import io.gallero.sdk.check.CheckDocumentDetectionMode
import io.gallero.sdk.check.CheckMagneticInkStripScanningStatus
import io.gallero.sdk.check.CheckScannerConfiguration
import io.gallero.sdk.check.CheckScanningResult
import io.gallero.sdk.check.GalleroSdkCheckScanner
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.image.ImageRef
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(GalleroSdkCheckScanner::class)
class ShadowGalleroSdkCheckScanner {
    @RealObject
    private lateinit var real: GalleroSdkCheckScanner

    private var configuration = CheckScannerConfiguration()

    @Implementation
    fun initNative(configuration: CheckScannerConfiguration): Result<Unit> {
        this.configuration = configuration.clone()
        return initialized(real)
    }

    @Implementation
    fun disposeNative() {}

    @Implementation
    fun runNative(image: ImageRef): Result<CheckScanningResult> {
        if (configuration.documentDetectionMode == CheckDocumentDetectionMode.DISABLED) {
            return Result.Success(CheckScanningResult(CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND, null, null))
        }
        val bitmap = image.bitmap()
        val outline = bitmap.detectOutline()
        val crop = configuration.documentDetectionMode == CheckDocumentDetectionMode.DETECT_AND_CROP_DOCUMENT &&
            outline.status == DocumentDetectionStatus.OK
        return Result.Success(CheckScanningResult(CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND, null, outline,
            if (crop) bitmap.crop(outline) else null))
    }
}
