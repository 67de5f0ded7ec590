/*
 * Runs one document scanning session across the camera, acknowledgement, review, cropping and
 * reorder screens, all sharing a single Document that is loaded or created on first access.
 * Screens call in through the interfaces it implements, and it answers by changing the document,
 * updating preview, dialog and progress state flows, and navigating through a weakly held
 * NavHostController. Results leave through flows: submitAction carries the final document uuid,
 * closeAction carries a failure reason, and importAction carries an import request. Back presses
 * go through goBackFlow and are handled one at a time. The init block starts cleanup, the licence
 * check, the auto-cancel timer and an optional jump to review.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.NavOptions
import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.DocumentRepository
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui_v2.common.activity.IForceCloseCallback
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler
import io.gallero.sdk.ui_v2.common.utils.throttleFirst
import io.gallero.sdk.ui_v2.document.DocConstants
import io.gallero.sdk.ui_v2.document.configuration.DocumentAnalysisMode
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.screen.acknowledgement.IAcknowledgementViewModel
import io.gallero.sdk.ui_v2.document.screen.camera.IDocumentCameraSession
import io.gallero.sdk.ui_v2.document.screen.crop.ICroppingViewModel
import io.gallero.sdk.ui_v2.document.screen.reorder.IReorderViewModel
import io.gallero.sdk.ui_v2.document.screen.review.IReviewViewModel
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

@Suppress("LongParameterList", "TooManyFunctions")
class DocumentScannerHostViewModel internal constructor(
    internal val configuration: DocumentScanningFlow,
    private val nativeConfiguration: DocumentNativeConfiguration,
    internal val documentStorage: DocumentStorage,
    internal val pageFileStorage: PageFileStorage,
    internal val fileIOProcessor: FileIOProcessor,
    internal val documentApi: DocumentApi,
    internal val documentRepository: DocumentRepository,
    private val ioDispatcher: CoroutineContext,
    private val backgroundDispatcher: CoroutineContext,
    internal val mainDispatcher: CoroutineContext,
) : ViewModel(),
    IDocumentHolder,
    IProgressAware,
    ICanGoBack,
    IDocumentCameraSession,
    IAcknowledgementViewModel,
    IReorderViewModel,
    ICroppingViewModel,
    IReviewViewModel,
    IForceCloseCallback {

    /**
     * On first access the calling thread blocks on the IO dispatcher until loadOrCreateDocument
     * returns. Every later access reuses that instance, so all screens work on the same pages.
     */
    public override val document: Document by lazy {
        runBlocking(this.ioDispatcher) {
            loadOrCreateDocument()
        }
    }
    /**
     * True while the cancel-on-back confirmation is showing; goBackBlocking and
     * closeScreenAndDeleteDocument reset it.
     */
    public override val showCancelDialog: MutableStateFlow<Boolean> = MutableStateFlow(value = false)
    public override val documentAnalysisMode: DocumentAnalysisMode
        get() = this.configuration.outputSettings.documentAnalysisMode

    /**
     * Holds the dialog on screen, or null when there is none. Each dialog is set through
     * showDialog, so any button click clears this before running its own action.
     */
    public val alertDialog: MutableStateFlow<GalleroDialogHandler?> = MutableStateFlow(value = null)
    /**
     * With no replay or buffer, a value emitted while nobody is collecting is dropped.
     */
    override val importedImageUris: MutableSharedFlow<Uri?> = MutableSharedFlow()
    public val importAction: MutableSharedFlow<ImportAction> = MutableSharedFlow()
    /**
     * replay = 1 keeps the latest close reason, so a collector that subscribes after an early
     * failure still receives it, for example an invalid licence reported from init.
     */
    public val closeAction: MutableSharedFlow<Result.Failure> = MutableSharedFlow(replay = 1)
    /**
     * Carries the document uuid after returnResultDocument has replaced a draft uuid with a real
     * one.
     */
    public val submitAction: MutableSharedFlow<DocumentUUID> = MutableSharedFlow()

    /**
     * Together with lastPreviewUriToDisplay, this feeds the camera's page counter and thumbnail;
     * setPreview writes both of them.
     */
    public override val pagesCountToDisplay: MutableStateFlow<Int> = MutableStateFlow(value = 0)
    public override val lastPreviewUriToDisplay: MutableStateFlow<Uri?> = MutableStateFlow(value = null)

    private val _progressShowing = MutableStateFlow<ProgressType?>(null)
    override val progressShowing: StateFlow<ProgressType?> = _progressShowing

    /**
     * The default buffer is zero, so emit suspends until the init collector is ready; goBack does
     * that waiting in its own coroutine.
     */
    private val goBackFlow: MutableSharedFlow<Unit> =
        MutableSharedFlow(onBufferOverflow = BufferOverflow.SUSPEND)
    private var _cameraMode: MutableStateFlow<IDocumentCameraSession.CameraScreenMode> =
        MutableStateFlow(IDocumentCameraSession.CameraScreenMode.Common)

    override val cameraMode: StateFlow<IDocumentCameraSession.CameraScreenMode> get() = _cameraMode

    /**
     * Held weakly so the view model does not keep the navigation host alive. Until it is set,
     * navController() returns null and every ?.navigate call does nothing.
     */
    var navControllerProvider: WeakReference<NavHostController?> = WeakReference(null)

    fun navController(): NavController? = navControllerProvider.get()

    /**
     * Emitting InvalidLicenseError on closeAction is the only effect here; nothing else in this
     * class stops the session.
     */
    private suspend fun checkLicense() {
        with(SapSingleton.getInstance()) {
            if (!checkLicenseStatus(Feature.DOCUMENT_SCANNER)) {
                closeAction.emit(Result.InvalidLicenseError())
            }
        }
    }

    override suspend fun importImages() {
        importAction.emit(ImportSingle)
    }

    public override suspend fun scanLimit(): Int {
        val scanLimit = configuration.outputSettings.pagesScanLimit
        // A limit of 0 means unlimited: 0 gives Int.MAX_VALUE, and 5 gives 5.
        return if (scanLimit == 0) Int.MAX_VALUE else scanLimit
    }

    public override suspend fun pagesLeftToScan(): Int {
        // With a limit of 5 and 3 pages this gives 2. When unlimited, the result is MAX_VALUE
        // minus the page count, which cannot overflow.
        return scanLimit() - document.pages.size
    }

    override suspend fun cameraNavigateReviewOrSubmit(pageId: PageUUID?) {
        // Navigation must run on the main dispatcher. If review is disabled, the document is
        // submitted straight away.
        withContext(mainDispatcher) {
            if (configuration.screens.review.enabled) {
                navigateReviewScreen(pageId)
            } else {
                returnResultDocument()
            }
        }
    }

    private fun navigateReviewScreen(pageId: PageUUID?) {
        // popUpTo "scanImport" with inclusive false clears every destination above scanImport, so
        // going back from review lands on scanImport rather than on acknowledgement.
        navController()?.navigate(
            Review(pageId = pageId).toString(),
            NavOptions.Builder().setPopUpTo("scanImport", false).build(),
        )
    }

    private suspend fun returnResultDocument() {
        // The progress indicator covers the uuid swap and is hidden before the emit, so it never
        // stays up while waiting for a collector.
        showProgress(ProgressType.DocumentSubmit)
        // A draft document gets a real uuid before it is submitted
        if (document.uuid == DocConstants.DRAFT_DOCUMENT_UUID) {
            withContext(ioDispatcher) {
                document.uuid = UUID.randomUUID().toString()
            }
        }
        hideProgress()
        submitAction.emit(document.uuid)
    }

    override suspend fun cameraNavigateAcknowledgement(page: Page, documentFound: Boolean) {
        withContext(mainDispatcher) {
            // The route carries both the page uuid and whether a document was detected in the
            // capture.
            navController()?.navigate(
                Acknowledgement(
                    pageId = page.uuid,
                    documentDetected = documentFound,
                ).toString(),
            )
        }
    }

    public override suspend fun closeCamera() {
        closeAction.emit(Result.OperationCanceledError("Canceled by user"))
    }

    suspend fun closeCameraOnDocumentNotExist(uuid: DocumentUUID) {
        // Reported through sessionError, which returns before the error has been handled.
        sessionError(Result.InvalidArgumentError("Document with given uuid=\"$uuid\" don't exist"))
    }

    /**
     * Returns at once; the emit may suspend in viewModelScope until the throttled collector is
     * free.
     */
    public override fun goBack() {
        viewModelScope.launch {
            goBackFlow.emit(Unit)
        }
    }

    /**
     * Cases are checked in order: an open dialog, then the acknowledgement route, then the review
     * route, then a normal navigateUp, which may fall back to closing the session.
     */
    private suspend fun goBackBlocking() {
        // run is inline, so the return below exits goBackBlocking itself. A locked dialog
        // therefore swallows the back press, and an unlocked one is only dismissed.
        alertDialog.value?.run {
            if (!shouldLock) {
                alertDialog.value = null
                if (showCancelDialog.value) {
                    showCancelDialog.value = false
                }
            }
            return
        }

        // This is a substring match on the route, so back does nothing on any route containing
        // "acknowledgement".
        if (navController()?.currentBackStackEntry?.destination?.route?.contains("acknowledgement") == true) {
            return
        }

        // Leaving review puts the camera back in Common mode, so a Replace or Add mode set by
        // review does not carry over.
        if (navController()?.currentBackStackEntry?.destination?.route?.contains("review") == true) {
            runBlocking {
                setCameraCommonMode()
            }
        }

        withContext(mainDispatcher) {
            // navigateUp is false at the start destination, and a null controller counts as false
            // too; both lead to closing.
            if (!(navController()?.navigateUp() ?: false)) {
                // Only a draft with pages needs confirmation before closing. The OK button runs
                // closeScreenAndDeleteDocumentBlocking.
                if (document.uuid == DocConstants.DRAFT_DOCUMENT_UUID && document.pages.isNotEmpty()) {
                    showCancelDialog.value = true
                    showDialog(
                        handler = GalleroDialogHandler(
                            payload = configuration.screens.camera.cancelAlertDialog.also {
                                // This sets the flag on the payload object held by the
                                // configuration, not on a copy.
                                it.actionButton.visible = false
                            },
                            shouldLock = false,
                            okButtonClick = { viewModelScope.launch(mainDispatcher) { closeScreenAndDeleteDocumentBlocking() } },
                            cancelButtonClick = {
                                viewModelScope.launch(mainDispatcher) {
                                    hideCancelDialog()
                                }
                            },
                        ),
                    )
                } else {
                    closeAction.emit(Result.OperationCanceledError("Canceled by user"))
                }
            }
        }
    }

    /**
     * The document is deleted on IO before the close reason is emitted. Callers other than the
     * back path, such as forceClose, pass their own reason.
     */
    internal suspend fun closeScreenAndDeleteDocument(
        closeReason: Result.Failure = Result.OperationCanceledError(
            "Canceled by user",
        ),
    ) {
        withContext(ioDispatcher) { document.delete() }
        closeAction.emit(closeReason)
        showCancelDialog.value = false
    }

    private suspend fun setCameraCommonMode() {
        _cameraMode.value = IDocumentCameraSession.CameraScreenMode.Common
        updateCurrentPreview()
    }

    /**
     * In Replace mode the camera shows a count of 1 and the preview of the page being replaced.
     */
    private fun setCameraReplaceMode(pageId: String) {
        _cameraMode.value = IDocumentCameraSession.CameraScreenMode.Replace(pageId)
        val replacedPage = document.pageWithId(pageId)
        setPreview(pagesQty = 1, replacedPage)
    }

    /**
     * In Add mode the camera shows the total page count and the preview of the page with the given
     * id.
     */
    private fun setCameraAddMode(pageId: String?) {
        _cameraMode.value = IDocumentCameraSession.CameraScreenMode.Add(pageId)
        val addPage = document.pageWithId(pageId)
        setPreview(document.pages.size, addPage)
    }

    override suspend fun acknowledgementRetakePage(pageId: PageUUID) {
        // Starts a separate coroutine and returns without waiting; the pop to the retake screen
        // happens on main only after the page has been removed on IO.
        viewModelScope.launch(ioDispatcher) {
            document.removePage(pageId)
            withContext(mainDispatcher) {
                popBackToRetakePage()
            }
        }
    }

    override suspend fun acknowledgementUseCurrentPage(pageId: PageUUID) {
        updateCurrentPreview()
        // In Common mode without review after each scan, a limit of 5 with 4 pages leaves 1, so
        // the camera reopens via popBackStack. With 5 pages, 0 are left, so it goes to review or
        // submit.
        when (cameraMode.value) {
            is IDocumentCameraSession.CameraScreenMode.Add ->
                cameraNavigateReviewOrSubmit(pageId)
            IDocumentCameraSession.CameraScreenMode.Common -> {
                if (configuration.screens.camera.openReviewAfterEachScan) {
                    cameraNavigateReviewOrSubmit(null)
                } else {
                    if (pagesLeftToScan() > 0) {
                        navController()?.popBackStack()
                    } else {
                        cameraNavigateReviewOrSubmit(null)
                    }
                }
            }
            is IDocumentCameraSession.CameraScreenMode.Replace -> {
                // The old page is removed before navigating, so review opens on the new page
                // alone.
                removeOldPageIfReplaceMode()
                cameraNavigateReviewOrSubmit(pageId)
            }
        }
    }

    override suspend fun removeOldPageIfReplaceMode() {
        val mode = cameraMode.value
        if (mode is IDocumentCameraSession.CameraScreenMode.Replace) {
            // A Replace mode with a null pageId removes nothing.
            mode.pageId?.also { document.removePage(it) }
        }
    }

    override suspend fun saveNewOrderedPages(newOrderedPages: List<String>) {
        document.sortPagesById(newOrderedPages)
        updateCurrentPreview()
    }

    /**
     * Every callback is wrapped so the dialog is cleared first, even if the original action then
     * shows another dialog.
     */
    override suspend fun showDialog(handler: GalleroDialogHandler) {
        alertDialog.value = handler.copy(
            okButtonClick = {
                alertDialog.value = null
                handler.okButtonClick.invoke()
            },
            actionButtonClick = {
                alertDialog.value = null
                handler.actionButtonClick.invoke()
            },
            cancelButtonClick = {
                alertDialog.value = null
                handler.cancelButtonClick.invoke()
            },
        )
    }

    override suspend fun reviewShowDeleteAllDialog() {
        showDialog(
            handler = GalleroDialogHandler(
                payload = configuration.screens.review.deleteAllPagesAlertDialog.also {
                    it.actionButton.visible = false
                },
                shouldLock = true,
                okButtonClick = { viewModelScope.launch(backgroundDispatcher) { confirmDeleteAllPages() } },
            ),
        )
    }

    override suspend fun reviewRetakePage(pageId: PageUUID) {
        withContext(mainDispatcher) {
            // The mode is set before popping so the camera opens already in Replace mode for this
            // page.
            setCameraReplaceMode(pageId)
            navController()?.popBackStack()
        }
    }

    override suspend fun reviewAddPage(currentPage: PageUUID?) {
        withContext(mainDispatcher) {
            setCameraAddMode(currentPage)
            navController()?.popBackStack()
        }
    }

    override suspend fun reviewShowDeletePageDialog(pageId: PageUUID) {
        showDialog(
            handler = GalleroDialogHandler(
                payload = configuration.screens.review.deletePageAlertDialog,
                shouldLock = true,
                okButtonClick = {
                    viewModelScope.launch(backgroundDispatcher) { confirmDeletePage(pageId) }
                },
                actionButtonClick = {
                    viewModelScope.launch {
                        retakePageFromReview(pageId)
                    }
                },
            ),
        )
    }

    public override fun forceClose() {
        viewModelScope.launch {
            // This is the same draft-with-pages test as the back path, but it skips confirmation
            // and deletes the draft straight away.
            if (document.uuid == DocConstants.DRAFT_DOCUMENT_UUID && document.pages.isNotEmpty()) {
                closeScreenAndDeleteDocument(Result.OperationCanceledError("Force close invoked"))
            } else {
                closeAction.emit(Result.OperationCanceledError("Force close invoked"))
            }
        }
    }

    /**
     * Fire-and-forget entry point for submitting; it does the same work as reviewSubmitDocument.
     */
    public override fun submitCurrentResult() {
        viewModelScope.launch {
            returnResultDocument()
        }
    }

    private fun resetCurrentPreview() {
        pagesCountToDisplay.value = 0
        lastPreviewUriToDisplay.value = null
    }

    /**
     * An empty document gives a count of 0 and a null preview uri.
     */
    public override suspend fun updateCurrentPreview() {
        setPreview(
            pagesQty = document.pages.size,
            currentPage = document.pages.lastOrNull(),
        )
    }

    override suspend fun croppingApplied() {
        // A completed crop leaves the screen by the same throttled path as a back press.
        goBack()
    }

    override fun sessionError(error: Result.Failure) {
        viewModelScope.launch {
            reportSessionError(error)
        }
    }

    private fun setPreview(
        pagesQty: Int,
        currentPage: Page?,
    ) {
        pagesCountToDisplay.value = pagesQty
        lastPreviewUriToDisplay.value = currentPage?.documentPreviewFileUri
    }

    /**
     * The first coroutine reads document and so triggers its lazy load on the background
     * dispatcher.
     */
    init {
        with(viewModelScope) {
            launch(context = backgroundDispatcher) {
                // document cleanup on screen launch
                if (document.uuid != DocConstants.DRAFT_DOCUMENT_UUID || !configuration.cleanScanningSession) {
                    updateCurrentPreview()
                } else {
                    document.removeAllPages()
                }
            }

            // A single collector runs goBackBlocking sequentially for each press that passes
            // throttleFirst(200L), and it stops when viewModelScope is cancelled.
            goBackFlow.throttleFirst(200L).onEach { goBackBlocking() }.launchIn(scope = this)

            launch {
                checkLicense()
            }

            // Called directly because it launches its own coroutine when the timeout is positive.
            setUpAutoCancelTimeout()

            launch {
                tryAutoOpenReviewOnStart()
            }
        }
    }

    private suspend fun tryAutoOpenReviewOnStart() {
        // Polls every 50 ms with no upper bound until the host sets navControllerProvider;
        // cancelling viewModelScope ends the wait.
        while (navController() == null) {
            delay(50)
        }

        // Review opens on start only when it is requested, the document already has pages, and the
        // review screen is enabled.
        if (
            configuration.showReviewScreenOnStart &&
            document.pages.isNotEmpty() &&
            configuration.screens.review.enabled
        ) {
            navigateReviewScreen(pageId = null)
        }
    }

    private fun setUpAutoCancelTimeout() {
        val autoCancelTimeout = configuration.screens.camera.timeouts.autoCancelTimeout
        // A timeout of 0 or below disables auto-cancel.
        if (autoCancelTimeout > 0) {
            viewModelScope.launch(backgroundDispatcher) {
                cancelOnTimeout(autoCancelTimeout)
            }
        }
    }

    public override suspend fun reviewNavigatePageCrop(pageId: PageUUID) {
        withContext(mainDispatcher) {
            // The cropping route carries the id of the page to crop.
            navController()?.navigate(Cropping(pageId).toString())
        }
    }

    public override suspend fun reviewNavigateReorder() {
        withContext(mainDispatcher) {
            navController()?.navigate(("reorder"))
        }
    }

    public override suspend fun reviewSubmitDocument() {
        returnResultDocument()
    }

    override fun showProgress(progressType: ProgressType) {
        // A null value means no progress indicator; a non-null value names which one to show.
        _progressShowing.value = progressType
    }

    override fun hideProgress() {
        _progressShowing.value = null
    }

    private companion object {
        private const val TAG = "DocScannerHostViewModel"
    }
}
