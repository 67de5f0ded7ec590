package io.gallero.sdk_wrapper.document.operations.configurations

import io.gallero.sdk.entity.Language
import io.gallero.sdk.ocr.OcrEngineManager.EngineMode
import io.gallero.sdk_wrapper.exceptions.SBWrapperError

data class SBDOcrConfiguration(
    val engineMode: EngineMode = EngineMode.GALLERO_OCR,
    val languages: List<Language> = listOf(),
) {
    /**
     * Only TESSERACT needs a non-empty list without null entries, which can still appear in lists
     * from Java. GALLERO_OCR accepts the default empty list.
     */
    fun checkLanguageList() {
        if (engineMode == EngineMode.TESSERACT) {
            if (languages.isEmpty() || languages.count { it == null } > 0) {
                throw SBWrapperError.OcrEngineConfigurationEmptyLanguages()
            }
        }
    }
}
