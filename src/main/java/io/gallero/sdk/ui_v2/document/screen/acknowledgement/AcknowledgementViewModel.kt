/*
 * Drives the screen where the user keeps or retakes a scanned page. On construction it reads a
 * page id and a document-found flag from the arguments, finds the page in the scan session's
 * document, and works out the quality and which warning to show. Clicks pass through onUiAction
 * into a throttled flow that is collected in viewModelScope. Each click logs an analytics event
 * tagged with the quality, then hands the page id to the scan session.
 */
package io.gallero.sdk.ui_v2.document.screen.acknowledgement

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.sdk.analytics.AnalyticsEventFactory
import io.gallero.sdk.analytics.IGalleroAnalyticsTracker
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAssessment
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.utils.throttleFirst
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementDocumentQualityWarning
import io.gallero.sdk.ui_v2.document.configuration.AcknowledgementScreenConfiguration
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AcknowledgementViewModel(
    private val analyticsTracker: IGalleroAnalyticsTracker,
    val config: AcknowledgementScreenConfiguration,
    val bottomBarBackground: GalleroColor,
    val topBarBackground: GalleroColor,
    private val scanSession: IAcknowledgementViewModel,
    private val dispatcher: CoroutineContext,
    arguments: Bundle,
) : ViewModel() {

    /**
     * A missing id throws, so the ViewModel cannot be built without it.
     */
    private val pageId: String = arguments.getString("pageIdArg")
        ?: throw IllegalArgumentException("No `pageId` was passed for screen!")
    private val page: Page = scanSession.document.pageWithId(pageId)
        ?: throw IllegalArgumentException("Page with $pageId not found!")
    val documentFileUri: Uri = page.documentFileUri

    private val documentFound: Boolean = arguments.getBoolean("documentFoundArg")
    /**
     * When no document was found, this is null even if the page has an assessment. That null then
     * selects the not-found warning.
     */
    val documentQuality: DocumentQualityAssessment? =
        if (documentFound) page.documentQualityAssessment else null
    /**
     * For example, UNCERTAIN picks uncertainQualityWarning, while ACCEPTABLE gives null, so no
     * hint is shown.
     */
    val hintConfig: AcknowledgementDocumentQualityWarning? = when (documentQuality) {
        null -> config.documentNotFoundWarning
        DocumentQualityAssessment.ACCEPTABLE -> null
        DocumentQualityAssessment.UNACCEPTABLE -> config.unacceptableQualityWarning
        DocumentQualityAssessment.UNCERTAIN -> config.uncertainQualityWarning
    }
    /**
     * False when there is no warning config or when the config is not visible.
     */
    val showBadQualityHint = hintConfig?.visible ?: false

    /**
     * Only the collector started in init consumes these actions.
     */
    private val uiActions = MutableSharedFlow<AcknowledgeUiAction>()

    init {
        // Ignore repeated clicks arriving within 300 ms of the first one.
        uiActions
            .throttleFirst(Constants.Ui.defaultClicksThrottleTimeMs)
            .onEach { action ->
                when (action) {
                    AcknowledgeUiAction.AcceptClick -> onAcceptClick()
                    AcknowledgeUiAction.RetakeClick -> onRetakeClick()
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Launching a coroutine lets callers that cannot suspend emit into the flow.
     */
    fun onUiAction(action: AcknowledgeUiAction): Unit {
        viewModelScope.launch {
            uiActions.emit(action)
        }
    }

    private suspend fun onRetakeClick() {
        val event = AnalyticsEventFactory.retakeImage
        // Falls back to the not-detected status when quality is null, so the event always carries
        // one value.
        event.values = listOf(documentQuality?.name ?: STATUS_DOCUMENT_NOT_DETECTED)
        analyticsTracker.registerEvent(event)
        // The event is registered before control passes to the session.
        scanSession.acknowledgementRetakePage(pageId)
    }

    private suspend fun onAcceptClick() {
        val event = AnalyticsEventFactory.proceedWithImage
        event.values = listOf((documentQuality?.name ?: STATUS_DOCUMENT_NOT_DETECTED))
        analyticsTracker.registerEvent(event)
        scanSession.acknowledgementUseCurrentPage(pageId)
    }

    companion object {
        const val STATUS_DOCUMENT_NOT_DETECTED = "DOCUMENT_NOT_DETECTED"
    }
}
