/*
 * Engine stand-in (see README): the MRZ parser's natives.
 */
package engine

import io.gallero.common.Result
import io.gallero.sdk.mrz.MrzParserConfiguration
import io.gallero.sdk.mrz.MrzScannerResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(className = "io.gallero.sdk.mrz.GalleroSdkMrzParser")
class ShadowGalleroSdkMrzParser {
    @RealObject
    private lateinit var real: Any

    private var configuration = MrzParserConfiguration()

    @Implementation
    fun initNative(configuration: MrzParserConfiguration): Result<Unit> {
        this.configuration = configuration.clone()
        return initialized(real)
    }

    @Implementation
    fun disposeNative() {}

    @Implementation
    fun parseNative(text: String): Result<MrzScannerResult> =
        Result.Success(MrzText.parse(text, configuration.incompleteResultHandling))
}
