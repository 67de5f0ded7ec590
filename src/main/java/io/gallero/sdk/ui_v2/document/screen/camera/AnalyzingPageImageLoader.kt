/*
 * Holds a view model and page; invoking it suspends to fetch that page's quality-analysis image,
 * possibly null.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.image.ImageRef

class AnalyzingPageImageLoader(
    private val model: DocumentCameraViewModel,
    private val page: Page
) {

    suspend operator fun invoke(): ImageRef?   = model.getImageForQualityAnalysis(page)
}
