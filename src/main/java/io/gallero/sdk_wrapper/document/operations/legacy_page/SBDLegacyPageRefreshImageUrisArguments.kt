package io.gallero.sdk_wrapper.document.operations.legacy_page

import io.gallero.sdk.persistence.page.legacy.Page

/**
 * Helper wrapping arguments in a single class.
 */
internal data class SBDLegacyPageRefreshImageUrisArguments(
    val pages: List<Page>
)
