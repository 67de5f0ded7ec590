package io.gallero.sdk.docprocessing

import android.graphics.Bitmap
import android.graphics.PointF
import android.net.Uri
import androidx.core.net.toFile
import io.gallero.common.Result
import io.gallero.page.DocumentData
import io.gallero.page.PageData
import io.gallero.page.PageImageSource
import io.gallero.sdk.documentqualityanalyzer.DocumentQuality
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAssessment
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.documentscanner.DocumentEnhancer
import io.gallero.sdk.documentscanner.DocumentStraighteningParameters
import io.gallero.sdk.documentscanner.GalleroSdkDocumentEnhancer
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.image.getIfValid
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.isDefault
import java.io.IOException
import kotlin.ReplaceWith
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map

/**
 * Represents a single page inside a document with methods, which properties
 * can be changed.
 *
 * @property originalImageRef original photo which was taken, scanned or imported to the page.
 * Original image is always saved without any filters or rotation applied.
 */
@Suppress("unused")
class Page(
    private val processAndSave: (operation: () -> Any?) -> Any?,
    private val documentData: DocumentData,
    pageData: PageData,
    private val fileIOProcessor: FileIOProcessor,
    private val pageFileStorage: PageFileStorage
) {

    private var imageEnhancer: DocumentEnhancer? = null

    /**
     * This holds the page's mutable state. Every setter replaces the whole value with a copy
     * rather than mutating it.
     */
    private val _pageDataFlow =
        MutableStateFlow(pageData)

    /**
     * With replay = 0, a rotation is delivered only to collectors active at the moment of
     * emission. Late subscribers never see past rotations. The one-slot buffer lets tryEmit
     * succeed without suspending.
     */
    private val _rotationFlow: MutableSharedFlow<ImageRotation> =
        MutableSharedFlow(replay = 0, extraBufferCapacity = 1)

    /**
     * Flow of changes on page rotation
     */
    val rotationFlow = _rotationFlow.asSharedFlow()

    /**
     * This is updated only by applyInternal and rotateInternal, not by the other setters.
     */
    private val _polygonFlow =
        MutableStateFlow(_pageDataFlow.value.polygon)

    /**
     * Flow of changes of page document polygon.
     */
    val polygonFlow: StateFlow<List<PointF>> =
        _polygonFlow.asStateFlow()

    /**
     * The public filtersFlow maps _pageDataFlow rather than this flow. It emits on every page data
     * change, including ones where the filters are unchanged.
     */
    private val _filtersFlow =
        MutableStateFlow(_pageDataFlow.value.filters)

    /**
     * Flow of filters.
     */
    val filtersFlow: Flow<List<ParametricFilter>?> =
        _pageDataFlow.asStateFlow().map { it.filters }

    private val _straighteningParametersFlow =
        MutableStateFlow(_pageDataFlow.value.straighteningParameters)

    /**
     * Flow of changes on straightening parameters
     */
    val straighteningParametersFlow: StateFlow<DocumentStraighteningParameters?> =
        _straighteningParametersFlow.asStateFlow()

    /**
     * Saves the changes of the image to the same file to keep all changes. Can return invalid license error, if
     * the package/bundle id is not allowed or license string is invalid.
     *
     * @param newImageRotation new page's image rotation. It will not override the previous rotation
     * but rotate by the given angle CCW or CW.
     *
     * @param newPolygon sorted in clockwise order array of points, which will be used as a crop area edges.
     *
     * @param newFilters list of parameterized filters, which will be applied on the page to create an Image.
     *
     * @param newStraighteningParameters Parameters to straighten the image.
     *
     * @return [Result.Success] if everything went OK/without errors, otherwise a [Result.Failure] with according type.
     */
    fun apply(
        newImageRotation: ImageRotation = ImageRotation.NONE,
        newPolygon: List<PointF>? = _pageDataFlow.value.polygon,
        newFilters: List<ParametricFilter>? = _pageDataFlow.value.filters,
        newStraighteningParameters: DocumentStraighteningParameters? = _pageDataFlow.value.straighteningParameters
    ) = processAndSave {
        // The defaults are read from the current page data at call time. An omitted argument keeps
        // the page's existing polygon, filters or straightening parameters. An omitted rotation
        // means no rotation.
        applyInternal(newImageRotation, newPolygon, newFilters, newStraighteningParameters)
    } as Result<Unit>

    /**
     * Applies a chain of operations (@see [ImageProcessor]) on the image in order to process it and
     * saves changes in the same file.
     *
     * @param imageProcessor this image processor will be used for processing on its initial image
     * @param polygon sorted in clockwise order array of points, which will be used as a crop area edges.
     * @param rotationDegree is angle of rotation CCW or CW.
     * @param filters is list of parameterized filters, which will be applied on the page to create an Image.
     * @param imageSizeLimit is maximum image size to allow processing.
     * @param imageSize is the current size of the image's longest edge.
     *
     * @return [ImageProcessor] that was used initially, which has a processed image inside.
     */
    private fun applyOperationsChain(
        imageProcessor: ImageProcessor,
        polygon: List<PointF>? = emptyList(),
        rotationDegree: Int = 0,
        filters: List<ParametricFilter>? = emptyList(),
        imageSizeLimit: Int = 0,
        imageSize: Int = 0
    ) = imageProcessor.apply {
        // Rotation runs before cropping so that a polygon already turned into the rotated frame
        // matches the pixels. Cropping needs exactly four points that are not the default polygon;
        // any other polygon leaves the image uncropped.
        if (rotationDegree != 0)
            rotate(rotationDegree)
        if (polygon?.isNotEmpty() == true && !polygon.isDefault() && polygon.size == 4)
            crop(polygon)
        filters?.forEach {
            applyFilter(it)
        }
        // Resizing happens only when the limit and the size are both non-zero and the size is
        // strictly larger. A zero in either one disables it.
        if (imageSizeLimit != 0 && imageSize != 0 && imageSize > imageSizeLimit)
            resize(imageSizeLimit)
    }

    /**
     * Calculates a degree to rotate an image by.
     *
     * @param imageRotation is desired degree to rotate by
     *
     * @return the clockwise rotation angle in degrees
     */
    private fun calculateRotationDegree(
        imageRotation: ImageRotation
    ) = when (imageRotation) {
        ImageRotation.NONE -> 0
        ImageRotation.CLOCKWISE_90 -> 90
        ImageRotation.CLOCKWISE_180 -> 180
        // A counterclockwise quarter turn is expressed as 270 degrees clockwise, so every result
        // is a clockwise angle in 0..270.
        ImageRotation.COUNTERCLOCKWISE_90 -> 270
    }

    /**
     * @return an ImageProcessor basing on path from the given URI.
     */
    private fun createImageProcessor(imageURI: Uri) =
        imageURI.path?.let {
            // When the URI has no path, no processor is built and this returns null. Callers treat
            // null as an I/O failure.
            ImageProcessor(it)
        }

    /**
     * @return an ImageProcessor working on the given image.
     */
    private fun createImageProcessor(image: ImageRef) = ImageProcessor(image)

    /**
     * Rotates page image in clockwise or clockwise-90 degree relative to its current state.
     * It Saves changes in the same image file.
     *
     * @param newImageRotation represents a new page image rotation. It will not override the previous
     * rotation but rotate by the given angle
     *
     * @return [Result.Success] if everything went OK/without errors, otherwise a [Result.Failure].
     */
    private fun rotate(
        newImageRotation: ImageRotation
    ) = if (newImageRotation == ImageRotation.NONE) Result.Success.UNIT
    else processAndSave {
        rotateInternal(newImageRotation)
    } as Result<Unit>

    /**
     * Rotates an image at given [imageUri] by a given [rotationDegree] and saves the changes
     * into the same file using [PageFileStorage].
     *
     * @param imageUri is an URI pointing to an image to rotate
     * @param pageFileType is a [PageFileType] describing an image to rotate
     * @param rotationDegree is an angle to rotate by
     * @param required whether this file is required
     */
    private fun rotateAndPersistImage(
        imageUri: Uri,
        pageFileType: PageFileType,
        rotationDegree: Int,
        required: Boolean = false
    ) {
        // toFile() accepts only file-scheme URIs and throws IllegalArgumentException otherwise.
        // The catch blocks in the callers return that as InvalidArgumentError.
        val imageFile = imageUri.toFile()
        // A missing file is skipped silently unless it is required. Only the original is passed as
        // required.
        val hasSuchImage = imageUri.path != null && imageFile.exists()

        when {
            hasSuchImage -> {
                // This is false when no processor could be built from the path, or when the
                // rotation produced no image.
                val rotationSuccessful = createImageProcessor(imageUri)?.let { processor ->
                    processor.rotate(rotationDegree)
                    processor.processedImageRef()?.use { processedImage ->
                        pageFileStorage.setImageForId(
                            image = processedImage,
                            pageId = _pageDataFlow.value.uuid,
                            documentId = documentData.uuid,
                            pageFileType = pageFileType,
                            overwrite = true
                        )
                    }
                } != null

                if (!rotationSuccessful) {
                    throw Result.IoError("Unable to rotate ${pageFileType.name} image for this page")
                }
            }

            required -> {
                throw Result.IoError("${pageFileType.name} image does not exist for this page: $imageUri")
            }
        }
    }

    /**
     * The main logic implementation of [apply] method
     */
    internal fun applyInternal(
        newImageRotation: ImageRotation,
        newPolygon: List<PointF>?,
        newFilters: List<ParametricFilter>?,
        newStraighteningParameters: DocumentStraighteningParameters?
    ): Result<Unit> = try {
        // The license is checked before any file is read or written. A failed check returns
        // InvalidLicenseError and leaves the page unchanged.
        if (!SapSingleton.getInstance().checkLicenseStatus(Feature.IMAGE_PROCESSING))
            throw Result.InvalidLicenseError()

        val rotationDegree = calculateRotationDegree(newImageRotation)
        // A null polygon falls back to the page's current polygon.
        var newCorrectedPolygon = newPolygon ?: _pageDataFlow.value.polygon

        // The polygon is turned by the same angle as the image, because processing stage 1 below
        // stores the original rotated. Its points must stay in the rotated frame's coordinates, or the
        // later crop or straightening would cut the wrong area. An empty polygon stays empty.
        if (newCorrectedPolygon.isNotEmpty())
            newCorrectedPolygon =
                PolygonHelper.rotatePolygon(newCorrectedPolygon, rotationDegree)

        val originalUri = originalFileUri
        val originalFile = originalUri.toFile()

        val hasOriginalImage = originalUri.path != null
                && originalFile.exists()

        // fail if there's no such image
        if (!hasOriginalImage) throw Result.IoError("Original image does not exists for this page: $originalUri")

        createImageProcessor(originalUri)?.let {

            /* ------------------------ Processing stage-1 -------------------------- */

            /*
             * Making a copy of the original image to apply the intermediate operations:
             * 1. rotate the image in any case
             */
            applyOperationsChain(
                imageProcessor = it,
                rotationDegree = rotationDegree
            )

            /*
             * The master rule here is to keep the original image orientation, so we will overwrite
             * this image in the same URI once the operations on its rotated copy have succeeded.
             *
             * (!!!) Every other operation must be done only with the rotated copy of the original image.
             */
            val rotatedOriginalImage = it.processedImageRef()
                ?: throw Result.IoError("Unable to process the original image for the page")

            /* ---------------------- Processing stage-2 ------------------------- */

            /*
             * 2. Make a cropped/wrapped copy of the rotated original image.
             */
            val unfilteredDocumentImage =
                if (newStraighteningParameters != null) {
                    // The enhancer is created on the first straightening call and reused
                    // afterwards. A creation failure is thrown by getOrThrow and mapped by the
                    // catch blocks below.
                    if (imageEnhancer == null) {
                        imageEnhancer =
                            GalleroSdkDocumentEnhancer.create().getOrThrow()
                    }

                    imageEnhancer!!.straighten(
                        rotatedOriginalImage,
                        newStraighteningParameters,
                        newCorrectedPolygon
                    ).getOrThrow().straightenedImage
                        ?: throw Result.InvalidDataError("Unable to straighten the document image for the page")
                } else {
                    // Without straightening parameters, the document is produced by a plain crop.
                    // This follows the four-point rule in applyOperationsChain.
                    createImageProcessor(rotatedOriginalImage).apply {
                        applyOperationsChain(imageProcessor = this, polygon = newCorrectedPolygon)
                    }.processedImageRef()
                        ?: throw Result.InvalidDataError("Unable to process the unfiltered document image for the page")
                }

            // The size for the resize decision is taken from the unfiltered document, before the
            // filters are applied.
            val documentInfo = unfilteredDocumentImage.info().getOrNull()
            // For example, a 3000x2000 image gives a longestEdge of 3000. With a limit of 2000 it
            // is resized to 2000; with a limit of 0 it is left as is. When the image info can't be
            // read, longestEdge is 0 and the resize is skipped.
            val longestEdge = documentInfo?.let { Math.max(it.width, it.height) } ?: 0

            /*
             * (!!!) We must store unfiltered document with all the transformations applied (e.g. polygon crop)
             * since we want to be able to apply filters on it later.
             */
            pageFileStorage.setImageForId(
                image = unfilteredDocumentImage,
                pageId = _pageDataFlow.value.uuid,
                documentId = documentData.uuid,
                pageFileType = PageFileType.UNFILTERED_DOCUMENT,
                overwrite = true
            )

            /* ---------------------- Processing stage-3 ----------------------- */

            /*
             * 3. Apply filters only once on a cropped copy of the original image
             * (!!!) Original image must not be overwritten here.
             */
            val filteredDocumentImage = createImageProcessor(unfilteredDocumentImage).apply {
                applyOperationsChain(imageProcessor = this, filters = newFilters)
            }.processedImageRef()
                ?: throw Result.InvalidDataError("Unable to process the document image for the page")

            /*
             * 4. If there are exceeding image size params, resize the cropped/filtered/rotated
             * version of the original image. That will be our document image.
             *
             * (!!!) Original image must not be overwritten here.
             */
            val documentImage =
                if (documentData.documentImageSizeLimit != 0 && longestEdge != 0 && longestEdge > documentData.documentImageSizeLimit) {
                    createImageProcessor(filteredDocumentImage).apply {
                        applyOperationsChain(
                            imageProcessor = this,
                            imageSizeLimit = documentData.documentImageSizeLimit,
                            imageSize = longestEdge
                        )
                    }.processedImageRef()
                        ?: throw Result.InvalidDataError("Unable to process the downscaled document image for the page")
                } else filteredDocumentImage

            /*
             * (!!!) Original image must not be overwritten here.
             */
            pageFileStorage.setImageForId(
                image = documentImage,
                pageId = _pageDataFlow.value.uuid,
                documentId = documentData.uuid,
                pageFileType = PageFileType.DOCUMENT,
                overwrite = true
            )

            // The rotation is written back into the original file, so successive rotations add up
            // in the stored original. It is written last, once every step has succeeded, as the
            // page data then takes the rotated polygon. With a zero angle the original file is
            // left untouched.
            if (rotationDegree != 0) pageFileStorage.setImageForId(
                image = rotatedOriginalImage,
                pageId = _pageDataFlow.value.uuid,
                documentId = documentData.uuid,
                pageFileType = PageFileType.ORIGINAL,
                overwrite = true
            )

            // Cleaning up
            rotatedOriginalImage.close()
            unfilteredDocumentImage.close()
            filteredDocumentImage.close()
            documentImage.close()

            // Updating PAGE entity to reflect changes
            _pageDataFlow.apply {
                // This is reached only after every file write has succeeded. On an earlier
                // failure, the page data keeps its previous filters, polygon and straightening
                // parameters.
                value = value.copy(
                    filters = newFilters,
                    polygon = newCorrectedPolygon,
                    straighteningParameters = newStraighteningParameters
                )
            }

            /*
             * We have to notify our rotation listener that something happened to our current image.
             * Once there is a new image being asserted to this page, it is logical to assume
             * that thumbnail generation might be required.
             *
             * This behaviour is also described below in `rotateInternal`.
             */
            if (newImageRotation != ImageRotation.NONE) {
                // tryEmit never suspends. It can only fail if the single buffer slot is still held
                // by a slow collector.
                _rotationFlow.tryEmit(newImageRotation)
                // After a rotation, an empty polygon does not overwrite polygonFlow. Without a
                // rotation, polygonFlow always takes the new polygon, even an empty one.
                if (newCorrectedPolygon.isNotEmpty()) _polygonFlow.value = newCorrectedPolygon
            } else _polygonFlow.value = newCorrectedPolygon

            _filtersFlow.value = newFilters
            _straighteningParametersFlow.value = newStraighteningParameters

            // Returning Unit keeps the let result non-null. A null here would mean the processor
            // could not be created and fall through to the IoError below.
            Unit
        } ?: throw Result.IoError("Unable to process the original image for the page")

        Result.Success(Unit)
    } catch (failure: Result.Failure) {
        // Thrown failures are returned as they are, other errors are mapped to a failure type
        failure
    } catch (e: IOException) {
        // Thrown Result failures are caught first and returned unchanged. Other exceptions are
        // mapped by type, and the message falls back to a generic text when it is null.
        Result.IoError(e.message ?: "IO error")
    } catch (e: IllegalStateException) {
        Result.IllegalStateError(e.message ?: "Illegal state error")
    } catch (e: IllegalArgumentException) {
        Result.InvalidArgumentError(e.message ?: "Invalid argument error")
    } catch (e: Throwable) {
        Result.UnknownError(e.message ?: "Unknown error")
    }

    /**
     * The main logic implementation of [rotate] method
     */
    internal fun rotateInternal(
        newImageRotation: ImageRotation
    ): Result<Unit> = try {
        if (!SapSingleton.getInstance().checkLicenseStatus(Feature.IMAGE_PROCESSING))
            throw Result.InvalidLicenseError()

        val rotationDegree = calculateRotationDegree(newImageRotation)

        if (rotationDegree != 0) {
            // The original goes first and is required, so a page without an original fails before
            // the derived images are touched. The unfiltered and document images are rotated only
            // if they exist.
            rotateAndPersistImage(
                imageUri = originalFileUri,
                pageFileType = PageFileType.ORIGINAL,
                rotationDegree = rotationDegree,
                required = true
            )

            rotateAndPersistImage(
                imageUri = unfilteredDocumentFileUri,
                pageFileType = PageFileType.UNFILTERED_DOCUMENT,
                rotationDegree = rotationDegree
            )

            rotateAndPersistImage(
                imageUri = documentFileUri,
                pageFileType = PageFileType.DOCUMENT,
                rotationDegree = rotationDegree
            )

            // Rotate the polygon as well.
            val newPolygon = with(_pageDataFlow.value.polygon) {
                // An empty polygon stays empty instead of being rotated.
                if (isNotEmpty()) this else null
            }?.let { members ->
                PolygonHelper.rotatePolygon(members, rotationDegree)
            } ?: emptyList()

            _pageDataFlow.apply {
                value = value.copy(polygon = newPolygon)
            }

            /*
            * We have to notify our rotation listener that something happened to our current image.
            * Once there is a new image being asserted to this page, it is logical to assume
            * that thumbnail generation might be required.
            */
            _rotationFlow.tryEmit(newImageRotation)
            _polygonFlow.value = newPolygon
        }

        Result.Success(Unit)
    } catch (failure: Result.Failure) {
        // Thrown failures are returned as they are, other errors are mapped to a failure type
        failure
    } catch (e: IOException) {
        Result.IoError(e.message ?: "IO error")
    } catch (e: IllegalStateException) {
        Result.IllegalStateError(e.message ?: "Illegal state error")
    } catch (e: IllegalArgumentException) {
        Result.InvalidArgumentError(e.message ?: "Invalid argument error")
    } catch (e: Throwable) {
        Result.UnknownError(e.message ?: "Unknown error")
    }

    /**
     * The latest document detection status of this page.
     */
    var documentDetectionStatus: DocumentDetectionStatus?
        get() = _pageDataFlow.value.documentDetectionStatus
        set(value) = processAndSave {
            _pageDataFlow.value = _pageDataFlow.value.copy(documentDetectionStatus = value)
        } as Unit

    /**
     * File URI of this page's main image.
     *
     * This image is the result of straightening or cropping with the page's [polygon],
     * followed by the filters and an optional downscale.
     */
    val documentFileUri: Uri
        get() = pageFileStorage.getImageURI(
            _pageDataFlow.value.uuid,
            documentData.uuid,
            PageFileType.DOCUMENT
        )

    /**
     * Result of the main image transformation.
     *
     * @see [documentFileUri]
     */
    val documentImage: Bitmap
        get() = fileIOProcessor.readImage(documentFileUri)

    /**
     * A non-owning view into the [Page]'s [documentImage]
     *
     * @see [Page.documentImage]
     */
    val documentImageRef: ImageRef?
        get() = documentFileUri.path?.run {
            // This is null when the URI has no path.
            ImageRef.fromPath(this).getIfValid()
        }

    /**
     * Same thing as documentImage, but provides low-res image file.
     *
     * @see [documentImage]
     */
    val documentPreviewFileUri: Uri
        get() = pageFileStorage.getPreviewImageURI(
            _pageDataFlow.value.uuid,
            documentData.uuid,
            PageFileType.DOCUMENT
        )

    /**
     * Result of the thumbnail transformation.
     *
     * @see [documentPreviewFileUri]
     */
    val documentPreviewImage: Bitmap
        get() = fileIOProcessor.readImage(documentPreviewFileUri)

    /**
     * A non-owning view into the [Page]'s [documentPreviewImage]
     *
     * @see [Page.documentPreviewImage]
     */
    val documentPreviewImageRef: ImageRef?
        get() = documentPreviewFileUri.path?.run {
            ImageRef.fromPath(this).getIfValid()
        }

    /**
     * A quality of the unprocessed document points to whether it's a good enough base
     * for the high quality scans.
     */
    @Deprecated("Use documentQualityAssessment instead", ReplaceWith("documentQualityAssessment"))
    var documentQuality: DocumentQuality?
        get() = _pageDataFlow.value.documentQuality
        set(value) = processAndSave {
            _pageDataFlow.value = _pageDataFlow.value.copy(documentQuality = value)
        } as Unit

    /**
     * Holds the quality assessment that has been run on the document image.
     */
    var documentQualityAssessment: DocumentQualityAssessment?
        get() = _pageDataFlow.value.documentQualityAssessment
        set(value) = processAndSave {
            _pageDataFlow.value = _pageDataFlow.value.copy(documentQualityAssessment = value)
        } as Unit

    /**
     * Latest filters applied on the resulting image.
     */
    var filters: List<ParametricFilter>
        get() = _pageDataFlow.value.filters ?: emptyList()
        set(value) {
            // This rebuilds every page image from the original with the new filters. The Result
            // from apply is not passed back to the caller.
            apply(newFilters = value)
        }

    /**
     * File URI of the original photo.
     *
     * This is basically the photo, shot or picked from the Storage by the end user, that isn't
     * the subject to any changes or transformations.
     */
    val originalFileUri: Uri
        get() = pageFileStorage.getImageURI(
            _pageDataFlow.value.uuid,
            documentData.uuid,
            PageFileType.ORIGINAL
        )

    /**
     * The original photo as a [Bitmap].
     *
     * @see [originalFileUri]
     */
    val originalImage: Bitmap
        get() = fileIOProcessor.readImage(originalFileUri)

    /**
     * A non-owning view into the [Page]'s [originalImage]
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val originalImageRef: ImageRef?
        get() = originalFileUri.path?.run {
            ImageRef.fromPath(this).getIfValid()
        }

    /**
     * The URI fields are always recomputed from pageFileStorage, replacing whatever the stored
     * page data holds.
     */
    internal val pageData: PageData
        get() = _pageDataFlow.value.copy(
            originalImageURI = originalFileUri.toString(),
            documentImageURI = documentFileUri.toString(),
            unfilteredDocumentImageURI = unfilteredDocumentFileUri.toString(),
            documentImagePreviewURI = documentPreviewFileUri.toString()
        )

    /**
     * The latest crop area polygon applied to the image.
     */
    var polygon: List<PointF>
        get() = _pageDataFlow.value.polygon
        set(value) {
            // An empty polygon is rejected with IllegalStateException in the caller's thread. This
            // happens before apply, so it is not wrapped in a Result.
            check(value.isNotEmpty()) { "Polygon must not be empty" }
            apply(newPolygon = value)
        }

    /**
     * Setting a value rotates the page images by the given angle relative to their current state.
     * The getter always returns [ImageRotation.NONE].
     */
    var rotation: ImageRotation
        get() = ImageRotation.NONE
        set(value) {
            // NONE returns success at once, without calling processAndSave.
            rotate(value)
        }

    /**
     * Specifies where and from this photo was taken.
     */
    var source: PageImageSource?
        get() = _pageDataFlow.value.source
        set(value) = processAndSave {
            _pageDataFlow.value = _pageDataFlow.value.copy(source = value)
        } as Unit

    /**
     * The latest applied straightening parameters applied to the image.
     */
    var straighteningParameters: DocumentStraighteningParameters?
        get() = _pageDataFlow.value.straighteningParameters
        set(value) {
            // Setting null switches processing from straightening to the plain polygon crop.
            apply(newStraighteningParameters = value)
        }

    /**
     * File URI of this page's image which has only the crop/straightening and rotation applied.
     */
    val unfilteredDocumentFileUri: Uri
        get() = pageFileStorage.getImageURI(
            _pageDataFlow.value.uuid,
            documentData.uuid,
            PageFileType.UNFILTERED_DOCUMENT
        )

    /**
     * Above URL resolved into the [Bitmap] object for convenience.
     */
    val unfilteredDocumentImage: Bitmap
        get() = fileIOProcessor.readImage(unfilteredDocumentFileUri)

    /**
     * A non-owning view into the [Page]'s [unfilteredDocumentImage]
     *
     * @see [Page.unfilteredDocumentImage]
     */
    val unfilteredDocumentImageRef: ImageRef?
        get() = unfilteredDocumentFileUri.path?.run {
            ImageRef.fromPath(this).getIfValid()
        }

    val uuid: String get() = _pageDataFlow.value.uuid

    /**
     * Generates a textual representation of the [Page].
     */
    @Suppress("unused")
    fun toJson(): String {
        // This uses the same URI substitution as pageData, so the exported JSON points at the
        // current storage locations.
        val pageDataToExport = _pageDataFlow.value.copy(
            originalImageURI = originalFileUri.toString(),
            documentImageURI = documentFileUri.toString(),
            unfilteredDocumentImageURI = unfilteredDocumentFileUri.toString(),
            documentImagePreviewURI = documentPreviewFileUri.toString()
        ).toJson()

        return pageDataToExport.toString()
    }

}
