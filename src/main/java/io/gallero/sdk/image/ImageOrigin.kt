package io.gallero.sdk.image

/** Defines the image origin. */
enum class ImageOrigin {
  /** Image origin is top left. */
  TOP_LEFT,
  /** Image origin is top right. */
  TOP_RIGHT,
  /** Image origin is bottom left. */
  BOTTOM_LEFT,
  /** Image origin is bottom right. */
  BOTTOM_RIGHT;

  /** Converts a [ImageOrigin] into a Json. */
  fun toJson(): String = name

  /**
   * fromJson expects the exact constant name, e.g. "TOP_LEFT"; "top_left" or unknown names throw.
   */
  companion object {
    /** Creates a [ImageOrigin] from a Json. */
    @JvmStatic
    fun fromJson(json: String): ImageOrigin = valueOf(json)
  }
}
