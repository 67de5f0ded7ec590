/*
 * Holds the legacy page whose id is removed from page storage.
 */
package io.gallero.sdk_wrapper.document.operations.legacy_page

import io.gallero.sdk.persistence.page.legacy.Page

data class SBDRemoveLegacyPageParams(val page: Page)
