package io.gallero.sdk_wrapper.document.operations.legacy_page

import io.gallero.sdk.persistence.page.legacy.Page

/**
 * The page to analyze; imageSizeLimit, when given, bounds the longer side the analyzer looks at.
 */
class SBDAnalyzePageQualityArgs(
    val page: Page = Page(""),
    val imageSizeLimit: Page.Size? = null,
)
