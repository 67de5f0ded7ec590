/*
 * Holds the named colours and moves them through maps and JSON by reflection over the fields whose
 * names start with "sbColor". Adding a colour property with that prefix is therefore enough to
 * include it in parsing, toJson and clone. namedMap reads the current values each time it is
 * accessed. clone goes through toJson, toMap and the map constructor.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** The named colours of the ready-to-use screens; a theme looks them up by name ("?sbColorPrimary"). */
@Parcelize
data class Palette(
    var sbColorPrimary: GalleroColor = GalleroColor("#C8193C", false),
    var sbColorPrimaryDisabled: GalleroColor = GalleroColor("#F5F5F5", false),
    var sbColorNegative: GalleroColor = GalleroColor("#FF3737", false),
    var sbColorPositive: GalleroColor = GalleroColor("#4EFFB4", false),
    var sbColorWarning: GalleroColor = GalleroColor("#FFCE5C", false),
    var sbColorSecondary: GalleroColor = GalleroColor("#FFEDEE", false),
    var sbColorSecondaryDisabled: GalleroColor = GalleroColor("#F5F5F5", false),
    var sbColorOnPrimary: GalleroColor = GalleroColor("#FFFFFF", false),
    var sbColorOnSecondary: GalleroColor = GalleroColor("#C8193C", false),
    var sbColorSurface: GalleroColor = GalleroColor("#FFFFFF", false),
    var sbColorOutline: GalleroColor = GalleroColor("#EFEFEF", false),
    var sbColorOnSurfaceVariant: GalleroColor = GalleroColor("#707070", false),
    var sbColorOnSurface: GalleroColor = GalleroColor("#000000", false),
    var sbColorSurfaceLow: GalleroColor = GalleroColor("#00000026", false),
    var sbColorSurfaceHigh: GalleroColor = GalleroColor("#0000007A", false),
    var sbColorModalOverlay: GalleroColor = GalleroColor("#000000A3", false),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    constructor(source: Map<String, Any?>) : this() {
        // Runs after this() has set every default. A present string replaces the field with
        // GalleroColor(value, false), a missing or null key keeps the default, and a non-string
        // value throws ClassCastException.
        namedMap.keys.forEach { name -> (source[name] as String?)?.let { field(name).set(this, GalleroColor(it, false)) } }
    }

    constructor(json: JSONObject) : this(json.toMap())

    /** Each colour by its name. */
    val namedMap: Map<String, GalleroColor>
        get() = NAMES.associateWith { field(it).get(this) as GalleroColor }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply { namedMap.forEach { (name, color) -> put(name, color.toJson()) } }

    fun clone(): Palette = Palette(toJson().toMap())

    private companion object {
        // declaredFields also lists static fields such as Companion and the CREATOR that
        // @Parcelize adds, so the prefix filter keeps only the colour properties. Their order is
        // whatever reflection returns, and the JSON key order follows it.
        val NAMES = Palette::class.java.declaredFields.map { it.name }.filter { it.startsWith("sbColor") }
        // isAccessible is needed because the backing fields are private.
        fun field(name: String) = Palette::class.java.getDeclaredField(name).apply { isAccessible = true }
    }
}
