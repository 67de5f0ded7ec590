/*
 * Holds fixed string identifiers, each equal to its constant's own name, so every place that uses
 * one of them shares a single spelling.
 */
package io.gallero.sdk.ui_v2.common

object TestTagConstants {
  /**
   * These are const vals, so each value is copied into calling code when it is compiled, and
   * changing one only takes effect in callers that are compiled again.
   */
  const val SHEET_BARCODE_ITEM_LIST = "SHEET_BARCODE_ITEM_LIST"
  const val BOTTOM_SLOT_VIEW_FINDER = "BOTTOM_SLOT_VIEW_FINDER"
  const val FLASH_BUTTON = "FLASH_BUTTON"
  const val SUBMIT_BUTTON = "SUBMIT_BUTTON"
  const val SNAP_BUTTON = "SNAP_BUTTON"
  const val CAMERA_MODULE_BUTTON = "CAMERA_MODULE_BUTTON"
  const val TOP_SLOT_VIEW_FINDER = "TOP_SLOT_VIEW_FINDER"
  const val ZOOM_BUTTON = "ZOOM_BUTTON"
  const val CLEAN_BUTTON = "CLEAN_BUTTON"
  const val SHEET_BUTTON = "SHEET_BUTTON"
  const val MANUAL_COUNT_EDIT_BUTTON = "MANUAL_COUNT_EDIT_BUTTON"
  const val MANUAL_COUNT_MINUS_BUTTON = "MANUAL_COUNT_MINUS_BUTTON"
  const val MANUAL_COUNT_PLUS_BUTTON = "MANUAL_COUNT_PLUS_BUTTON"
  const val VIEW_FINDER = "VIEW_FINDER"
}
