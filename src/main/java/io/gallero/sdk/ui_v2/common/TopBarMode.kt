package io.gallero.sdk.ui_v2.common

/**
 * Mode for the top app bar display.
 *
 * - SOLID: Solid color for background.
 * - GRADIENT: Gradient color for background.
 * - HIDDEN: Hidden.
 */
enum class TopBarMode {
  SOLID,
  GRADIENT,
  HIDDEN;

  /** Encodes mode into a name string. */
  fun toJson(): String {
    return name
  }

  companion object {
    /** Decodes mode from compatible JSON value. */
    @JvmStatic
    fun fromJson(json: String): TopBarMode {
      // The match is case-sensitive: any string that is not exactly a constant name throws
      // IllegalArgumentException.
      return valueOf(json)
    }
  }
}
