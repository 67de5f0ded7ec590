package io.gallero.sdk.ui_v2.document.screen.acknowledgement

import io.gallero.sdk.ui_v2.document.screen.IDocumentHolder
import io.gallero.sdk.ui_v2.document.screen.PageUUID

/** The session that the acknowledgement screen works in: the page is retaken or used. */
interface IAcknowledgementViewModel : IDocumentHolder {
    suspend fun acknowledgementRetakePage(pageId: PageUUID)

    suspend fun acknowledgementUseCurrentPage(pageId: PageUUID)
}

/** What the user does on the acknowledgement screen. */
sealed interface AcknowledgeUiAction {
    data object AcceptClick : AcknowledgeUiAction
    data object RetakeClick : AcknowledgeUiAction
}
