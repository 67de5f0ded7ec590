/*
 * Holds a file URI, the filters to apply in order, whether to overwrite that file, and the options
 * for saving the result.
 */
package io.gallero.sdk_wrapper.document.operations.image_filters

import io.gallero.sdk.image.SaveImageOptions
import io.gallero.sdk.imageprocessing.ParametricFilter

class SBDApplyImageFiltersOnImageFileArgs(
    val imageFileUri: String = "",
    val filters: List<ParametricFilter> = emptyList(),
    val overwrite: Boolean = false,
    val saveOptions: SaveImageOptions = SaveImageOptions(),
)
