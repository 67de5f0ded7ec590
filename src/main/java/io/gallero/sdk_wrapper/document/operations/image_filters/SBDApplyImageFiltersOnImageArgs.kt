/*
 * Holds an input image and the filters that SBDImageFilters applies to it in list order.
 */
package io.gallero.sdk_wrapper.document.operations.image_filters

import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk_wrapper.arguments.SBImageInput

class SBDApplyImageFiltersOnImageArgs(
    val image: SBImageInput = SBImageInput(),
    val filters: List<ParametricFilter> = emptyList(),
)
