package io.gallero.sdk.ui_v2.common.theme

/**
 * The map is public and mutable, so entries can change without add.
 */
class Localization(
    val strings: MutableMap<String, String> = mutableMapOf()
) {
    /**
     * Adds (or replaces) a localized string entry for the given [key].
     *
     * Use this to provide custom translations for your UI.
     *
     * Example:
     * ```kotlin
     * localization.add("flash", "İşıq")
     * ```
     *
     * @param key The unique identifier for the string resource.
     * @param value The localized string value.
     */
    fun add(key: String, value: String) {
        strings[key] = value
    }

    /**
     * Retrieves the localized string for the given [key].
     *
     * If no translation is found, it falls back to the [key] itself.
     *
     * @param key The identifier of the string resource.
     * @return The localized string or the key if no translation exists.
     */
    operator fun get(key: String): String {
        // A missing key yields the key text itself, so an untranslated entry shows its identifier
        // and never fails.
        return strings[key] ?: key
    }
}
