package io.gallero.sdk.image

/** Defines image encoding format. */
enum class EncodingFormat {
  /** JPG */
  JPEG,
  /** PNG */
  PNG;

  /** Converts a [EncodingFormat] into a Json. */
  fun toJson(): String = name

  /**
   * fromJson needs the exact, case-sensitive constant name; any other string throws.
   */
  companion object {
    /** Creates a [EncodingFormat] from a Json. */
    @JvmStatic
    fun fromJson(json: String): EncodingFormat = valueOf(json)
  }
}
