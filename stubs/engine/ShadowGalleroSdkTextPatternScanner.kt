/*
 * Engine stand-in (see README): the text pattern scanner's natives. Reading text from an image
 * takes an OCR engine that is not here, so it reads none.
 */
package engine

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.textpattern.GalleroSdkTextPatternScanner
import io.gallero.sdk.textpattern.TextPatternScannerConfiguration
import io.gallero.sdk.textpattern.TextPatternScannerResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(GalleroSdkTextPatternScanner::class)
class ShadowGalleroSdkTextPatternScanner {
    @RealObject
    private lateinit var real: GalleroSdkTextPatternScanner

    private var configuration = TextPatternScannerConfiguration()

    @Implementation
    fun initNative(configuration: TextPatternScannerConfiguration): Result<Unit> {
        this.configuration = configuration.clone()
        return initialized(real)
    }

    @Implementation
    fun disposeNative() {}

    @Implementation
    fun runNative(image: ImageRef): Result<TextPatternScannerResult> = Result.Success(TextPatternScannerResult("", 0.0, false))
}
