/*
 * Bundles the image input and the quality-analyzer configuration for one analysis call, each
 * defaulting to a freshly constructed instance.
 */
package io.gallero.sdk_wrapper.document.operations.doc_analyzer

import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerConfiguration
import io.gallero.sdk_wrapper.arguments.SBImageInput

class SBDDocumentQualityAnalyzeOnImage(
    val image: SBImageInput = SBImageInput(),
    val configuration: DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration()
)
