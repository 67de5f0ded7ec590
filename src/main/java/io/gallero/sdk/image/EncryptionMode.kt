/*
 * Maps encryption modes to and from Json strings holding their exact constant names.
 */
package io.gallero.sdk.image

enum class EncryptionMode {
  REQUIRED, DISABLED, AUTO;

  fun toJson(): String = name

  companion object {
    /**
     * Unknown or differently cased names throw IllegalArgumentException from valueOf.
     */
    @JvmStatic
    fun fromJson(json: String): EncryptionMode = valueOf(json)
  }
}
