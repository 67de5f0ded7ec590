/*
 * A legacy page named by its id. The defaults give the full polygon, NOT_ACQUIRED status, no
 * filter and no size limit.
 */
package io.gallero.sdk.persistence.page.legacy

import android.graphics.PointF
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.util.PolygonHelper

/** A page kept by the legacy [PageFileStorage], named by its id. */
data class Page(
    val pageId: String,
    val polygon: List<PointF> = PolygonHelper.getFullPolygon(),
    val detectionStatus: DocumentDetectionStatus = DocumentDetectionStatus.NOT_ACQUIRED,
    val filter: ImageFilterType = ImageFilterType.NONE,
    val documentImageSizeLimit: Size? = null
) {
    /**
     * PageStorageProcessor.Configuration uses Int.MAX_VALUE for both as its default limit.
     */
    data class Size(val width: Int, val height: Int)
}
