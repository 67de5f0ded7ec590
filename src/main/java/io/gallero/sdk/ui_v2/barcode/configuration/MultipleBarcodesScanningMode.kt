/*
 * Lists two multi-barcode scanning modes, serialized as exact, case-sensitive constant names.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

enum class MultipleBarcodesScanningMode {
  COUNTING, UNIQUE;

  companion object {
    @JvmStatic
    fun fromJson(json: String): MultipleBarcodesScanningMode = valueOf(json)
  }

  fun toJson(): String = this.name
}
