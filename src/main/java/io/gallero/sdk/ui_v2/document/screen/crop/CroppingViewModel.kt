/*
 * ViewModel for the crop screen of a scan session. It finds the page named in the screen arguments
 * and loads that page's original image. It runs the document scanner to propose a polygon or only
 * the magnetic guide lines, and exposes flows that enable the detect and reset actions. When
 * applying, it writes the changed rotation and polygon back to the page, re-runs quality analysis
 * if needed, and reports completion or errors to the session.
 */
package io.gallero.sdk.ui_v2.document.screen.crop

import android.graphics.PointF
import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzer
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.utils.rotationDegreesToImageRotation
import io.gallero.sdk.ui_v2.document.configuration.CroppingScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import io.gallero.sdk.ui_v2.document.screen.camera.CheckDewarperAssetsUseCase
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.isDefault
import io.gallero.sdk.util.isSimilarWithThreshold

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Scanner and quality analyzer arrive as Result wrappers, so a creation failure is sent to the
 * session from init instead of being thrown.
 */
class CroppingViewModel(
    val config: CroppingScreenConfiguration,
    private val scanSession: ICroppingViewModel,
    documentScannerWrapper: Result<DocumentScanner>,
    private val documentAnalysisMode: DocumentAnalysisMode,
    documentQualityAnalyzerWrapper: Result<DocumentQualityAnalyzer>,
    val bottomBarBackground: GalleroColor,
    val topBarBackground: GalleroColor,
    private val ioDispatcher: CoroutineContext,
    private val backgroundDispatcher: CoroutineContext,
    arguments: Bundle
) : ViewModel() {
    /**
     * These are assigned only in the success branch of init and stay unset when either wrapper is
     * a failure.
     */
    lateinit var documentQualityAnalyzer: DocumentQualityAnalyzer
    lateinit var documentScanner: DocumentScanner

    /**
     * A missing argument is reported to the session from viewModelScope, so the error is sent
     * after construction and not during it.
     */
    private val pageId = arguments.getString("pageIdArg").also {
        if (it == null) {
            viewModelScope.launch {
                scanSession.sessionError(Result.InvalidArgumentError("Page id not found!"))
            }
        }
    }

    /**
     * Any exception from pageWithId becomes null. A null page, including the case of a missing id,
     * sends InvalidDataError, so a missing id reports two errors.
     */
    private val page: Page? = pageId?.let {
        try {
            scanSession.document.pageWithId(it)
        } catch (e: Throwable) {
            null
        }
    }.also { page ->
        if (page == null) {
            viewModelScope.launch {
                scanSession.sessionError(Result.InvalidDataError("Page with $pageId not found!"))
            }
        }
    }

    /**
     * Set to true while applyCrop does its background work.
     */
    val progress = MutableStateFlow(false)
    val imageState = MutableStateFlow<ImageRef?>(null)
    /**
     * Starts from the stored page polygon, or the full-image polygon when no page was found.
     */
    val croppingState = CroppingState(page?.polygon ?: PolygonHelper.getFullPolygon())
    /**
     * Last polygon found by the scanner in normalized coordinates; null before detection or when
     * nothing was detected.
     */
    internal val detectedPolygonState = MutableStateFlow<List<PointF>?>(null)
    /**
     * True only if a detection exists, the current polygon did not come from detection, and the
     * polygon is empty or differs from the detected one beyond the 0.02 threshold. Example:
     * detection sets type DETECTION, giving false; dragging a corner changes the type and polygon,
     * giving true. Shows true until the first combined value arrives.
     */
    val detectEnabled: StateFlow<Boolean> =
        combine(
            croppingState.polygonType,
            croppingState.polygon,
            detectedPolygonState,
        ) { polygonType, polygon, detectedPolygon ->
            Triple(polygonType, polygon, detectedPolygon)
        }.map { (polygonType, polygon, detectedPolygon) ->
            detectedPolygon != null
                    && polygonType != CroppingState.PolygonType.DETECTION
                    && (!polygon.isSimilarWithThreshold(detectedPolygon, 0.02f)
                    || polygon.isEmpty())
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = true
        )
    /**
     * True unless the last change was a reset or the polygon already equals the default.
     */
    val resetEnabled: StateFlow<Boolean> =
        combine(
            croppingState.polygonType,
            croppingState.polygon
        ) { polygonType, polygon ->
            Pair(polygonType, polygon)
        }.map { (polygonType, polygon) ->
            polygonType != CroppingState.PolygonType.RESET && !polygon.isDefault()
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = true
        )

    init {
        // If both wrappers failed, the scanner's error is the one reported; the UnknownError
        // fallback covers failures that carry no error.
        if (documentScannerWrapper is Result.Failure
            || documentQualityAnalyzerWrapper is Result.Failure
        ) {
            val failure = documentScannerWrapper.errorOrNull()
                ?: documentQualityAnalyzerWrapper.errorOrNull()
                ?: Result.UnknownError("Unknown error during screen initialization")
            scanSession.sessionError(failure)
        } else {
            documentScanner = documentScannerWrapper.getOrThrow()
            documentQualityAnalyzer = documentQualityAnalyzerWrapper.getOrThrow()

            viewModelScope.launch {
                // Without a page, imageState stays null and neither detection nor line update
                // runs.
                val currentPage = page ?: return@launch

                // Load original image
                imageState.value = withContext(ioDispatcher) {
                    currentPage.originalImageRef
                }

                // A page with no stored polygon gets a fresh detection that replaces the cropping
                // polygon. Otherwise the user's polygon is kept and only the guide lines and
                // detectedPolygonState are refreshed.
                if (currentPage.polygon.isEmpty()) {
                    detectPolygon()
                } else {
                    updateMagneticLines()
                }
            }
        }
    }

    /**
     * Compares the page's stored rotation with the on-screen rotation in degrees, converted to
     * ImageRotation.
     */
    private val rotationChanged
        get() = page?.rotation != rotationDegreesToImageRotation(croppingState.rotation.value)

    /**
     * Always false when there is no page.
     */
    private val polygonChanged
        get() = page?.polygon?.let { !it.isSimilarWithThreshold(croppingState.polygon.value) } ?: false

    private val shouldApply
        get() = rotationChanged || polygonChanged

    internal fun handleFailure(error: Result.Failure) {
        scanSession.sessionError(error)
    }

    /**
     * Does nothing if the image has not loaded yet, because the let on imageState yields null.
     */
    fun detectPolygon() {
        viewModelScope.launch {
            withContext(backgroundDispatcher) {
                val detectionResult = imageState.value?.let { image ->
                    val result = documentScanner.run(image)
                    // Cancellation is not reported as an error. An exception thrown while
                    // reporting is swallowed, so the result is still processed.
                    if (result is Result.Failure && result !is Result.OperationCanceledError) {
                        try {
                            handleFailure(result)
                        } catch (e: Throwable) {
                            // errors raised while reporting a failure are ignored
                        }
                    }
                    result.getOrNull()
                }
                detectionResult?.let {
                    // When nothing is detected, the polygon falls back to the full image and
                    // detectedPolygonState becomes null, which keeps detectEnabled false. The
                    // guide lines are left unchanged in this branch.
                    if (it.status == DocumentDetectionStatus.ERROR_NOTHING_DETECTED) {
                        detectedPolygonState.value = null
                        croppingState.onPolygonChanged(
                            PolygonHelper.getFullPolygon(),
                            it.status,
                            CroppingState.PolygonType.DETECTION
                        )
                    } else {
                        detectedPolygonState.value = it.pointsNormalized
                        croppingState.onPolygonChanged(
                            it.pointsNormalized,
                            it.status,
                            CroppingState.PolygonType.DETECTION
                        )
                        croppingState.verticalLines.value = it.verticalLinesNormalized
                        croppingState.horizontalLines.value = it.horizontalLinesNormalized
                    }
                }
            }
        }
    }

    /**
     * Needs imageState to be set; init calls it only after the image has loaded. Unlike
     * detectPolygon, it never changes the cropping polygon and updates the guide lines whether or
     * not a polygon was found.
     */
    private suspend fun updateMagneticLines() {
        withContext(backgroundDispatcher) {
            val detectionResult = documentScanner.run(imageState.value!!)
            if (detectionResult is Result.Failure && detectionResult !is Result.OperationCanceledError) {
                try {
                    handleFailure(detectionResult)
                } catch (e: Throwable) {
                    // errors raised while reporting a failure are ignored
                }
            }
            detectionResult.getOrNull()?.let {
                if (it.status == DocumentDetectionStatus.ERROR_NOTHING_DETECTED) {
                    detectedPolygonState.value = null
                } else {
                    detectedPolygonState.value = it.pointsNormalized
                }
                croppingState.verticalLines.value = it.verticalLinesNormalized
                croppingState.horizontalLines.value = it.horizontalLinesNormalized
            }
        }
    }

    fun rotate() {
        croppingState.rotateCW()
    }

    /**
     * Does nothing without a page. With no rotation or polygon change, it only tells the session
     * that cropping is done.
     */
    fun applyCrop() {
        page?.let { page ->
            if (!shouldApply) {
                viewModelScope.launch {
                    scanSession.croppingApplied()
                }
                return
            }
            // Only changed values are passed on: null means keep the polygon, and NONE is used
            // when the rotation is unchanged.
            val polygon = if (polygonChanged) {
                croppingState.polygon.value
            } else {
                null
            }
            val rotation = if (rotationChanged) {
                rotationDegreesToImageRotation(croppingState.rotation.value)
            } else {
                ImageRotation.NONE
            }
            viewModelScope.launch {
                // Cleared only when the dewarper asset check fails. The finally block otherwise
                // calls croppingApplied even if the license check fails or the work throws.
                var shouldGoBack = true
                progress.value = true
                try {
                    withContext(backgroundDispatcher) {
                        // Without a valid document scanner license, the page is left untouched,
                        // but the screen still reports completion.
                        if (SapSingleton.getInstance().checkLicenseStatus(Feature.DOCUMENT_SCANNER)) {
                            val checkResult = CheckDewarperAssetsUseCase(page.straighteningParameters)
                                .checkAssetPresence()
                            if (checkResult is Result.Failure) {
                                scanSession.sessionError(checkResult)
                                shouldGoBack = false
                                return@withContext
                            }
                            page.apply(
                                rotation,
                                polygon,
                                newStraighteningParameters = page.straighteningParameters
                            )
                            page.documentDetectionStatus = croppingState.documentDetectionStatus.value
                            // Quality is re-analysed only for pages that already have an
                            // assessment and only under an image processing license. use releases
                            // the image afterwards.
                            if (page.documentQualityAssessment != null
                                && SapSingleton.getInstance().checkLicenseStatus(Feature.IMAGE_PROCESSING)
                            ) {
                                getImageRefForQualityAnalysis(page)?.use { image ->
                                    val analysisResult = documentQualityAnalyzer.run(image)
                                    if (analysisResult is Result.Failure
                                        && analysisResult !is Result.OperationCanceledError
                                    ) {
                                        try {
                                            handleFailure(analysisResult)
                                        } catch (e: Throwable) {
                                            // errors raised while reporting a failure are ignored
                                        }
                                    }
                                    // A failed or cancelled analysis stores null in both quality
                                    // fields, clearing the previous assessment.
                                    val quality = analysisResult.getOrNull()
                                    page.documentQualityAssessment = quality?.quality
                                    page.documentQuality = quality?.qualityLevel
                                }
                            }
                            // Runs only on the licensed path, after the page has been updated.
                            scanSession.updateCurrentPreview()
                        }
                    }
                } finally {
                    if (shouldGoBack) {
                        scanSession.croppingApplied()
                    }
                }
            }
        }
    }

    fun resetPolygon() {
        croppingState.reset()
    }

    internal fun getImageRefForQualityAnalysis(page: Page): ImageRef? {
        // FILTERED_DOCUMENT analyses the filtered document image; every other mode uses the
        // unfiltered one.
        return when (documentAnalysisMode) {
            DocumentAnalysisMode.FILTERED_DOCUMENT -> page.documentImageRef
            else -> page.unfilteredDocumentImageRef
        }
    }
}
