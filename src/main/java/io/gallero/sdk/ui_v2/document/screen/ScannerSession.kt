package io.gallero.sdk.ui_v2.document.screen

import kotlinx.coroutines.flow.StateFlow

/** The id of a page of the scanned document. */
typealias PageUUID = String

/** The id of the scanned document. */
typealias DocumentUUID = String

/** A destination of the scanning session; its toString() is the route navigated to. */
interface ScannerSessionRoute

/** What the host asks the screen to import. */
sealed interface ImportAction

/** One picture from the gallery. */
data object ImportSingle : ImportAction

/** The work that the progress indicator is shown for. */
enum class ProgressType {
    ReviewRotate,
    DocumentSubmit,
}

/** Shows and hides the session's progress. */
interface IProgressAware {
    val progressShowing: StateFlow<ProgressType?>

    fun showProgress(progressType: ProgressType)

    fun hideProgress()
}

/** Goes back one step of the session. */
interface ICanGoBack {
    fun goBack()
}
