package io.gallero.sdk_wrapper.document.operations.image_operations

import android.graphics.PointF
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.image.SaveImageOptions
import io.gallero.sdk_wrapper.arguments.SBImageInput

// Arguments of the image operations. Each field has a default, giving the no-argument
// constructor Gson needs. With overwrite true, a file operation replaces its source file.

class SBDCropImageArgs(
    val image: SBImageInput = SBImageInput(),
    val polygon: List<PointF> = emptyList(),
)

class SBDCropImageFileArgs(
    val imageFileUri: String = "",
    val overwrite: Boolean = false,
    val polygon: List<PointF> = emptyList(),
    val saveOptions: SaveImageOptions = SaveImageOptions(),
)

class SBDResizeImageArgs(
    val image: SBImageInput = SBImageInput(),
    val maxSize: Number = 0,
)

class SBDResizeImageFileArgs(
    val imageFileUri: String = "",
    val overwrite: Boolean = false,
    val maxSize: Number = 0,
    val saveOptions: SaveImageOptions = SaveImageOptions(),
)

class SBDRotateImageArgs(
    val image: SBImageInput = SBImageInput(),
    val rotation: ImageRotation = ImageRotation.NONE,
)

class SBDRotateImageFileArgs(
    val imageFileUri: String = "",
    val overwrite: Boolean = false,
    val rotation: ImageRotation = ImageRotation.NONE,
    val saveOptions: SaveImageOptions = SaveImageOptions(),
)
