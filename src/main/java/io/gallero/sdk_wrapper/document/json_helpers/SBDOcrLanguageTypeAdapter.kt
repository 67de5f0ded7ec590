package io.gallero.sdk_wrapper.document.json_helpers

import io.gallero.sdk_wrapper.json_helpers.SBGenericEnumTypeAdapter

/** OCR languages by their constant's name. */
class SBDOcrLanguageTypeAdapter<T>(enumClass: Class<in T>) : SBGenericEnumTypeAdapter<T>(enumClass)
