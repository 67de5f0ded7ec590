/*
 * A full-size black FrameLayout that stacks a polygon editor and a magnifier, so a user can adjust
 * a crop polygon, detect a document outline, rotate, and extract the cropped image. Setting an
 * image, by file URI or by serialized reference, swaps the current ImageRef, shows its bitmap,
 * then schedules detection after a delay. Detection, extraction and closing of replaced images all
 * run on one single-thread executor, so they execute in submission order and never overlap. UI
 * changes from those jobs are posted back to the editor. Failures go out through sendEvent as
 * CroppingViewErrorEvent.
 */
package io.gallero.sdk.reactnative.components.cropping_view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.reactnative.extensions.layoutView
import io.gallero.sdk.reactnative.extensions.sendEvent
import io.gallero.sdk.reactnative.extensions.toPx
import io.gallero.sdk.reactnative.models.CroppingViewCroppedAreaResult
import io.gallero.sdk.ui.EditPolygonImageView
import io.gallero.sdk.ui.MagnifierView
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk_wrapper.document.operations.doc_detection.SBDDocumentDetection
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.toImageRef
import io.gallero.sdk_wrapper.extensions.toValidUri
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class GalleroCroppingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * This view owns the image being edited: it is closed when replaced or at teardown. Executor
     * jobs copy it into a local before use, so one job works with a single image throughout.
     */
    private var editingImage: ImageRef? = null
    /**
     * Public; it holds the bitmap, the editable polygon and the view rotation that
     * extractCroppedArea reads.
     */
    val editPolygonImageView = EditPolygonImageView(context, attrs)
    private val magnifierView : MagnifierView = MagnifierView(context, attrs)
    /**
     * Once removeAttachedListeners shuts this down, execute calls on it are rejected.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * The magnifier is wired to the editor inside initCroppingView before either view is added.
     * The magnifier is added last, so it draws above the editor.
     */
    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setBackgroundColor(Color.BLACK)
        initCroppingView()
        addView(editPolygonImageView)
        addView(magnifierView)
    }


    /**
     * Until a real image is set, the editor shows a blank 100x100 ARGB_8888 bitmap, with the
     * polygon covering the whole image.
     */
    private fun initCroppingView() {
        // Configure the EditPolygonImageView
        configureDefaults()
        // Set the image with polygon
        editPolygonImageView.setImageBitmap(
            Bitmap.createBitmap(
                100,
                100,
                Bitmap.Config.ARGB_8888
            )
        )
        editPolygonImageView.setPolygon(PolygonHelper.getFullPolygon())
        attachMagnifier()
    }

    private fun configureDefaults() {
        editPolygonImageView.setBackgroundColor(Color.BLACK)
        editPolygonImageView.setEdgeColor(Color.WHITE)
        // The edge width is 2 passed through toPx with this view's resources, then converted to
        // Float for the editor.
        editPolygonImageView.setEdgeWidth(2.toPx((resources)).toFloat())
        editPolygonImageView.setEdgeColorOnLine(Color.WHITE)
        editPolygonImageView.setAnchorPointsColor(Color.WHITE)
    }

    /**
     * Links the editor and the magnifier in both directions. It runs again after each new bitmap,
     * so the magnifier is set up against the current image.
     */
    private fun attachMagnifier(){
        editPolygonImageView.setMagnifier(magnifierView)
        magnifierView.setupMagnifier(editPolygonImageView)
    }

    /**
     * Decodes the ImageRef and shows the bitmap, then queues detectPolygon 500 ms later on the
     * view's queue. A decode failure is sent as an error event instead of being thrown.
     */
    private fun setEditingBitmap(image: ImageRef) {
        try {
            val bitmap = image.toBitmap().getOrThrow()

            editPolygonImageView.setImageBitmap(bitmap)
            attachMagnifier()
            val delay = 500L
            postDelayed({
                // The posted Runnable has no try block, so execute on a shut-down executor would
                // throw here. This check skips detection if teardown happened during the delay.
                if (!executor.isShutdown) {
                    detectPolygon()
                }
            }, delay)
        } catch (ex: Throwable) {
            sendEvent(CroppingViewErrorEvent(ex))
        }
    }

    /**
     * Resolves the string to a URI and then to an ImageRef. The old image is retired before the
     * new bitmap is shown. Any failure, including an invalid URI, becomes an error event.
     */
    fun setEditingImage(fileUri: String) {
        try {
            val image = fileUri.toValidUri().toImageRef()
            replaceEditingImage(image)
            setEditingBitmap(image)
        } catch (ex: Throwable) {
            sendEvent(CroppingViewErrorEvent(ex))
        }
    }

    /**
     * An empty string is ignored and keeps the current image. A malformed UUID makes fromString
     * throw, and that is reported as an error event.
     */
    fun setEditingImageRef(uuid: String) {
        try {
            if (uuid.isNotEmpty()) {
                val imageId = UUID.fromString(uuid)
                val image = ImageRef.CREATOR.fromSerializedReference(imageId)
                replaceEditingImage(image)
                setEditingBitmap(image)
            }
        } catch (ex: Throwable) {
            sendEvent(CroppingViewErrorEvent(ex))
        }

    }

    private fun replaceEditingImage(image: ImageRef) {
        val previous = editingImage
        editingImage = image
        // The identity check skips closing when the same ImageRef is set again, which would
        // otherwise close the image now in use.
        if (previous != null && previous !== image) {
            // Closed on the executor so a job already using it finishes first.
            executor.execute { previous.close() }
        }
    }

    /**
     * Runs on the executor, after any detection queued earlier, and returns silently when no image
     * is set.
     */
    fun extractCroppedArea() {
        executor.execute {

            val image = editingImage
            if (image == null) {
                return@execute
            }
            try {
                // Maps the truncated view rotation in degrees to an ImageRotation. Opposite-signed
                // angles for the same turn match, so -270 and 90 both give CLOCKWISE_90. Any other
                // value gives NONE, for example 360, or 89.9, which truncates to 89.
                val rotation = when (editPolygonImageView.rotation.toInt()) {
                    -270, 90 -> ImageRotation.CLOCKWISE_90
                    -180, 180 -> ImageRotation.CLOCKWISE_180
                    -90, 270 -> ImageRotation.COUNTERCLOCKWISE_90
                    else -> ImageRotation.NONE
                }
                // Crops with the editor's polygon first, then rotates the cropped result. A null
                // processedImageRef is reported as a ResultError.
                val croppedImage = ImageProcessor(image)
                    .crop(editPolygonImageView.getPolygon())
                    .rotate(rotation)
                    .processedImageRef()

                if (croppedImage != null) {
                    sendEvent(CroppingViewExtractCroppedAreaEvent(
                            CroppingViewCroppedAreaResult(
                                polygon = editPolygonImageView.getPolygon(),
                                rotation = rotation,
                                sourceImage = croppedImage
                            )
                        )
                    )
                } else {
                    sendEvent(CroppingViewErrorEvent(SBWrapperError.ResultError("Failed to crop the image")))
                }
            } catch (ex: Throwable) {
                sendEvent(CroppingViewErrorEvent(ex))
            }
        }
    }

    /**
     * Decodes the current image and runs document detection off the UI thread. It then posts the
     * normalized lines and polygon to the editor. It is also public, so callers can rerun it;
     * failures become error events.
     */
    fun detectPolygon() {
        executor.execute {
            val image = editingImage
            if (image == null) {
                return@execute
            }
            try {
                val documentDetectionResult = SBDDocumentDetection.scanFromBitmap(
                    image.toBitmap().getOrThrow()
                )
                editPolygonImageView.post {
                    editPolygonImageView.setLines(
                        documentDetectionResult.horizontalLinesNormalized,
                        documentDetectionResult.verticalLinesNormalized
                    )

                    editPolygonImageView.setPolygon(documentDetectionResult
                        .pointsNormalized)
                }

                // A separate post, queued after the first, so the layout request follows the new
                // lines and polygon.
                editPolygonImageView.post { editPolygonImageView.requestLayout() }
            } catch (ex: Throwable) {
                sendEvent(CroppingViewErrorEvent(ex))
            }
        }
    }

    fun resetPolygon() {
        // Only the polygon is reset; the view rotation and the detected lines stay as they are.
        editPolygonImageView.setPolygon(PolygonHelper.getFullPolygon())
    }

    /**
     * Changes the editor view's rotation, which extractCroppedArea later maps to the rotation
     * applied to the output.
     */
    fun rotate(clockwise: Boolean) {
        if (clockwise) {
            editPolygonImageView.rotateClockwise()
        } else {
            editPolygonImageView.rotateCounterClockwise()
        }
    }

    /**
     * Teardown. shutdownNow interrupts running work and discards queued jobs. A separate thread
     * waits for the executor to end before closing the current image, so a running job is not cut
     * off by the close and the caller is not blocked.
     */
    fun removeAttachedListeners() {
       val image = editingImage
       executor.shutdownNow()
        if (image != null) {
            Thread {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)
                image.close()
            }.start()
        }
    }

    override fun requestLayout() {
        super.requestLayout()
        // Each layout request also posts a layoutView call, which runs after the current message
        // on this view's queue.
        post {
            layoutView()

        }
    }

}
