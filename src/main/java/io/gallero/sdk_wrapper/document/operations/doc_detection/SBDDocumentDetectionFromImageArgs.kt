/*
 * Arguments for a scan from image input: the image and a scanner configuration, both with default
 * instances.
 */
package io.gallero.sdk_wrapper.document.operations.doc_detection

import io.gallero.sdk.documentscanner.DocumentScannerConfiguration
import io.gallero.sdk_wrapper.arguments.SBImageInput

class SBDDocumentDetectionFromImageArgs(
    val image: SBImageInput = SBImageInput(),
    val configuration: DocumentScannerConfiguration = DocumentScannerConfiguration()
)
