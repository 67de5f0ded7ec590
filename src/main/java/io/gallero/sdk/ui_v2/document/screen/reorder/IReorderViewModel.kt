package io.gallero.sdk.ui_v2.document.screen.reorder

import io.gallero.sdk.ui_v2.document.screen.ICanGoBack
import io.gallero.sdk.ui_v2.document.screen.IDocumentHolder

/** The session that the reorder screen works in: it takes the pages' new order. */
interface IReorderViewModel : IDocumentHolder, ICanGoBack {
    suspend fun saveNewOrderedPages(newOrderedPages: List<String>)
}
