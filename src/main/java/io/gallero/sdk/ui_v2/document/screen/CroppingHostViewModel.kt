package io.gallero.sdk.ui_v2.document.screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.DocumentRepository
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.screen.crop.ICroppingViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The host of the cropping screen started on its own: it loads the configured document, checks
 * the licence on start, and ends the screen with a submit once the crop is applied or with a close
 * reason on an error or back.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
class CroppingHostViewModel internal constructor(
    internal val configuration: CroppingConfiguration,
    documentStorage: DocumentStorage,
    pageFileStorage: PageFileStorage,
    fileIOProcessor: FileIOProcessor,
    private val documentApi: DocumentApi,
    documentRepository: DocumentRepository,
    private val ioDispatcher: CoroutineContext,
    backgroundDispatcher: CoroutineContext,
    mainDispatcher: CoroutineContext,
) : ViewModel(), ICroppingViewModel {

    /** Throws when the document can't be loaded; the cropping view model then reports the page missing. */
    override val document: Document by lazy {
        runBlocking(ioDispatcher) { documentApi.loadDocument(configuration.documentUuid).getOrThrow() }
    }

    val alertDialog: MutableStateFlow<GalleroDialogHandler?> = MutableStateFlow(null)

    /**
     * replay = 1 keeps a close reason from init for the view that collects later. The screen closes
     * once: the first reason stays, later ones (errors of the closing screen) are dropped.
     */
    val closeAction: MutableSharedFlow<Result.Failure> = MutableSharedFlow(replay = 1)
    val submitAction: MutableSharedFlow<Unit> = MutableSharedFlow(replay = 1)

    init {
        viewModelScope.launch {
            if (!SapSingleton.getInstance().checkLicenseStatus(Feature.DOCUMENT_SCANNER)) {
                close(Result.InvalidLicenseError())
            }
        }
    }

    fun goBack() {
        viewModelScope.launch { close(Result.OperationCanceledError("Canceled by user")) }
    }

    override fun sessionError(error: Result.Failure) {
        viewModelScope.launch { close(error) }
    }

    private suspend fun close(reason: Result.Failure) {
        if (closeAction.replayCache.isEmpty()) closeAction.emit(reason)
    }

    override suspend fun croppingApplied() {
        submitAction.emit(Unit)
    }

    /** The screen shows no preview of the document's pages. */
    override suspend fun updateCurrentPreview() = Unit
}
