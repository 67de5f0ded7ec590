/*
 * Maps fixed file names to paths under one blobs directory and puts blobs in place by copying them
 * from local files.
 */
package io.gallero.sdk.blob

import io.gallero.sdk.entity.Blob
import java.io.File
import java.io.IOException

/**
 * Blobs are files under the SDK's blobs directory. Nothing is downloaded: fetch copies a blob from
 * a file on this machine.
 */
class BlobManager(val blobsDirectory: File) {

    @Throws(IOException::class)
    fun fetch(blob: Blob) {
        val target = File(blob.localPath)
        // An existing target counts as fetched, whatever its content, so repeated calls copy
        // nothing.
        if (target.exists()) return
        val source = File(blob.remotePath)
        // Only a regular file is copied; a missing path or a directory fails here.
        if (!source.isFile) throw IOException("Blob ${blob.remotePath} is not available on this device")
        // copyTo creates missing parent folders and, as the target was absent, needs no overwrite.
        source.copyTo(target)
    }

    /**
     * Getters only build paths; none checks that the file exists.
     */
    fun getDocumentDetectorModelFile() = File(blobsDirectory, "document_detector.tflite")
    fun getBarcodeBinarizationModelFile() = File(blobsDirectory, "barcode_binarization.tflite")
    fun getFilterPredictionModelFile() = File(blobsDirectory, "filter_prediction.tflite")
    fun getBarcodeScanningModelFile() = File(blobsDirectory, "barcode_scanning.tflite")
    fun getMrzCascadeFile() = File(blobsDirectory, "mrz_cascade.xml")
    fun getMrzTrainedDataFile() = File(blobsDirectory, "mrz.traineddata")
    fun getIdCardScannerModelsFolderFile() = File(blobsDirectory, "id_card_scanner")
    fun getTextPatternScannerModelsFolderFile() = File(blobsDirectory, "text_pattern_scanner")
    fun getDcModelsFolderFile() = File(blobsDirectory, "document_classifier")
    fun getBlurEstimatorModelFile() = File(blobsDirectory, "blur_estimator.tflite")
    fun getCheckDigitPredictionModelFile() = File(blobsDirectory, "check_digit_prediction.tflite")
    fun getBanksDataFile() = File(blobsDirectory, "banks.dat")
    fun getImageProcessorModelsFolderFile() = File(blobsDirectory, "image_processor")
}
