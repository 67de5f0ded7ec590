/*
 * Engine stand-in (see README): the MRZ scanner's natives. Reading the zone from an image takes
 * an OCR engine that is not here, so it finds none.
 */
package engine

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.mrz.MrzScannerConfiguration
import io.gallero.sdk.mrz.MrzScannerResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(className = "io.gallero.sdk.mrz.GalleroSdkMrzScanner")
class ShadowGalleroSdkMrzScanner {
    @RealObject
    private lateinit var real: Any

    @Implementation
    fun initNative(configuration: MrzScannerConfiguration): Result<Unit> = initialized(real)

    @Implementation
    fun disposeNative() {}

    @Implementation
    fun clearResultNative() {}

    @Implementation
    fun runNative(image: ImageRef): Result<MrzScannerResult> = Result.Success(MrzScannerResult(false, "", null))
}
