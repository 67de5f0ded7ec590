/*
 * Holds the settings for an introduction screen: three colors, a flag to show it automatically, a
 * done button, a title, a subtitle and a list of entries. It can be built from a map or a JSON
 * object and written back to JSON, and it can be sent through an Android Parcel. The map
 * constructor and the primary constructor share the same defaults, so any key that is missing
 * keeps the value a no-argument instance would have. `writeToParcel` and
 * `Creator.createFromParcel` must handle fields in exactly the same order. `clone` rebuilds every
 * nested value so the copy can be changed on its own.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import org.json.JSONArray
import org.json.JSONObject

/**
 * All properties are `var`, so an instance can be changed after it is built. By default `items`
 * has four entries: the first uses `DocumentIntroImage` and the other three use `NoIntroImage`.
 */
data class IntroductionScreenConfiguration(
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var handlerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var showAutomatically: Boolean = false,
    var topBarDoneButton: ButtonConfiguration = ButtonConfiguration(
        true,
        "?cameraIntroDoneButton",
        "?accessibilityDescriptionCameraIntroDoneButton",
        BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        ForegroundStyle(true, GalleroColor("?sbColorPrimary", false), false)
    ),
    var title: StyledText = StyledText(
        text = "?cameraIntroTitle",
        color = GalleroColor("?sbColorOnSurface", false)
    ),
    var subtitle: StyledText = StyledText(
        text = "?cameraIntroSubtitle",
        color = GalleroColor("?sbColorOnSurface", false)
    ),
    var items: List<IntroListEntry> = listOf<IntroListEntry>(
        IntroListEntry(
            DocumentIntroImage(),
            StyledText(text = "?cameraIntroItem1", color = GalleroColor("?sbColorOnSurface", false))
        ),
        IntroListEntry(
            NoIntroImage(),
            StyledText(text = "?cameraIntroItem2", color = GalleroColor("?sbColorOnSurface", false))
        ),
        IntroListEntry(
            NoIntroImage(),
            StyledText(text = "?cameraIntroItem3", color = GalleroColor("?sbColorOnSurface", false))
        ),
        IntroListEntry(
            NoIntroImage(),
            StyledText(text = "?cameraIntroItem4", color = GalleroColor("?sbColorOnSurface", false))
        )
    )
) : Parcelable {

    // Every key is optional, and a missing key gives the same default as the primary constructor.
    // For example, `{"showAutomatically": true}` gives a default instance with only that flag set.
    // If a key is present with a value of the wrong type, or with null, the unchecked `as` cast
    // throws. Color keys must hold plain strings, which are wrapped in `GalleroColor` with
    // `false`.
    constructor(
        source: Map<String, Any?>
    ) : this(
        if (source.containsKey("backgroundColor")) (source["backgroundColor"] as String).let {
            GalleroColor(
                it,
                false
            )
        } else GalleroColor("?sbColorSurface", false),
        if (source.containsKey("dividerColor")) (source["dividerColor"] as String).let {
            GalleroColor(
                it,
                false
            )
        } else GalleroColor("?sbColorOutline", false),
        if (source.containsKey("handlerColor")) (source["handlerColor"] as String).let {
            GalleroColor(
                it,
                false
            )
        } else GalleroColor("?sbColorOutline", false),
        if (source.containsKey("showAutomatically")) source["showAutomatically"] as Boolean else false,
        if (source.containsKey("topBarDoneButton")) (source["topBarDoneButton"] as Map<String, Any?>).let {
            ButtonConfiguration(
                it
            )
        } else ButtonConfiguration(
            true,
            "?cameraIntroDoneButton",
            "?accessibilityDescriptionCameraIntroDoneButton",
            BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0
            ),
            ForegroundStyle(true, GalleroColor("?sbColorPrimary", false), false)
        ),
        if (source.containsKey("title")) (source["title"] as Map<String, Any?>).let {
            StyledText(
                it
            )
        } else StyledText(text = "?cameraIntroTitle", color = GalleroColor("?sbColorOnSurface", false)),
        if (source.containsKey("subtitle")) (source["subtitle"] as Map<String, Any?>).let {
            StyledText(
                it
            )
        } else StyledText(text = "?cameraIntroSubtitle", color = GalleroColor("?sbColorOnSurface", false)),
        if (source.containsKey("items")) (source["items"] as List<Any?>).map {
            IntroListEntry(it as Map<String, Any?>)
        }.toList() else listOf<IntroListEntry>(
            IntroListEntry(
                DocumentIntroImage(),
                StyledText(text = "?cameraIntroItem1", color = GalleroColor("?sbColorOnSurface", false))
            ),
            IntroListEntry(
                NoIntroImage(),
                StyledText(text = "?cameraIntroItem2", color = GalleroColor("?sbColorOnSurface", false))
            ),
            IntroListEntry(
                NoIntroImage(),
                StyledText(text = "?cameraIntroItem3", color = GalleroColor("?sbColorOnSurface", false))
            ),
            IntroListEntry(
                NoIntroImage(),
                StyledText(text = "?cameraIntroItem4", color = GalleroColor("?sbColorOnSurface", false))
            )
        )
    )

    // Converts the JSON object to a map first, so it follows the same key rules and defaults as
    // the map constructor.
    constructor(
        json: JSONObject
    ) : this(json.toMap())

    // Writes the same keys that the map constructor reads. `config` is passed on to the button,
    // the texts and the entries, but not to the colors.
    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject = JSONObject().apply {
        put("backgroundColor", backgroundColor.toJson())
        put("dividerColor", dividerColor.toJson())
        put("handlerColor", handlerColor.toJson())
        put("showAutomatically", showAutomatically)
        put("topBarDoneButton", topBarDoneButton.toJson(config))
        put("title", title.toJson(config))
        put("subtitle", subtitle.toJson(config))
        // The fold keeps the list order. `let` returns the accumulator itself, so every entry ends
        // up in the same `JSONArray`. An empty list gives an empty array.
        put("items", items.fold(
            JSONArray(),
            { jsonArray, entry -> jsonArray.put(entry.toJson(config)).let { jsonArray } })
        )
    }

    // Colors are rebuilt from their `value` with the one-argument constructor. The other nested
    // values and each entry depend on their own `clone`. `items` becomes a new list, so adding to
    // or removing from the copy's list does not change the original.
    fun clone() = IntroductionScreenConfiguration(
        backgroundColor = GalleroColor(backgroundColor.value),
        dividerColor = GalleroColor(dividerColor.value),
        handlerColor = GalleroColor(handlerColor.value),
        showAutomatically = showAutomatically,
        topBarDoneButton = topBarDoneButton.clone(),
        title = title.clone(),
        subtitle = subtitle.clone(),
        items = items.map { it.clone() }
    )

    override fun describeContents(): Int = 0

    // Order: three colors, the flag as 1 or 0, the button, the title, the subtitle, then the entry
    // count followed by each entry. `Creator` reads them back in this order, so any change must be
    // made in both places.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(backgroundColor, flags)
        dest.writeParcelable(dividerColor, flags)
        dest.writeParcelable(handlerColor, flags)
        dest.writeInt(if (showAutomatically) 1 else 0)
        dest.writeParcelable(topBarDoneButton, flags)
        dest.writeParcelable(title, flags)
        dest.writeParcelable(subtitle, flags)
        dest.writeInt(items.size)
        // Entries are written with their own `writeToParcel`, without a class header. This is why
        // the reader calls `IntroListEntry.CREATOR.createFromParcel` directly instead of
        // `readParcelable`.
        items.forEach { it.writeToParcel(dest, flags) }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<IntroductionScreenConfiguration> = Creator()

        /**
         * Gives the same result as calling the constructor with no arguments.
         */
        @JvmStatic
        fun default(): IntroductionScreenConfiguration = IntroductionScreenConfiguration()
    }

    class Creator : Parcelable.Creator<IntroductionScreenConfiguration> {

        /**
         * Each `!!` throws if a null was read for a field. For `items`, the count is read first,
         * and a list of that many nulls is then filled in order by `replaceAll`. Each fill reads
         * the next entry, so a count of 2 reads two entries one after the other, and the `!!` in
         * the map then unwraps them.
         */
        override fun createFromParcel(parcel: Parcel) = IntroductionScreenConfiguration(
            parcel.readParcelable(IntroductionScreenConfiguration::class.java.classLoader)!!,
            parcel.readParcelable(IntroductionScreenConfiguration::class.java.classLoader)!!,
            parcel.readParcelable(IntroductionScreenConfiguration::class.java.classLoader)!!,
            parcel.readInt() != 0,
            parcel.readParcelable(IntroductionScreenConfiguration::class.java.classLoader)!!,
            parcel.readParcelable(IntroductionScreenConfiguration::class.java.classLoader)!!,
            parcel.readParcelable(IntroductionScreenConfiguration::class.java.classLoader)!!,
            parcel.readInt().let { size ->
                MutableList<IntroListEntry?>(size, { null })
                    .apply { replaceAll { IntroListEntry.CREATOR.createFromParcel(parcel) } }
                    .let { it.map { it!! } }
            }
        )

        /**
         * Returns an array of the requested size in which every slot is null.
         */
        override fun newArray(size: Int): Array<IntroductionScreenConfiguration?> =
            MutableList<IntroductionScreenConfiguration?>(size) { null }.toTypedArray()
    }
}
