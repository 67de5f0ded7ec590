/*
 * Saves an imported image as a new page tagged with the IMPORTED source.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.page.PageImageSource
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementMode

class ImportedImageSaver(
    private val model: DocumentCameraViewModel,
    private val image: ImageRef
) {

    suspend operator fun invoke() {
        // Analysis runs if acknowledgement is any mode but NONE or auto-rotation is on; NONE with
        // autoRotateImages false skips it.
        model.saveAndAnalyzeNewPage(
            image,
            analyzeDocumentQualityAfterScan =
                model.config.acknowledgement.acknowledgementMode != AcknowledgementMode.NONE ||
                        model.config.autoRotateImages,
            sourceImage = PageImageSource.IMPORTED
        )
    }
}
