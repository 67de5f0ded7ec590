/*
 * Holds the title, subtitle and two buttons shown when a barcode item's data could not be fetched,
 * and converts them to and from a Parcel, a key-value map and JSON. The map constructor checks
 * each of the four keys on its own and uses the primary constructor's defaults for any key that is
 * absent. The JSON constructor turns the object into a map with toMap and then goes through the
 * map constructor. toJson writes the same four keys, and each nested object serialises itself with
 * the given config, so its output can be read back by the JSON constructor.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class BarcodeItemErrorState(
        var title: StyledText = StyledText(
                text = "Connection Error!",
                color = GalleroColor("?sbColorOnSurface", false)
        ),
        var subtitle: StyledText = StyledText(
                text = "There was an issue and the data requested was not fetched. You could try again or discard this result to start a new scan.",
                color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        var retryButton: ButtonConfiguration = ButtonConfiguration(),
        var cancelButton: ButtonConfiguration = ButtonConfiguration()
) : Parcelable {

    companion object {
        /**
         * Gives Java callers a static way to get the same value as the no-argument constructor.
         */
        @JvmStatic
        fun default(): BarcodeItemErrorState {
            return BarcodeItemErrorState()
        }
    }

    /**
     * Only a missing key gives the default. A key that holds null or a value that is not a map
     * fails the cast and throws instead.
     */
    constructor(source: Map<String, Any?>) : this(
            title = (if (source.containsKey("title"))StyledText(source["title"] as Map<String, Any?>)else StyledText(
                        text = "Connection Error!",
                        color = GalleroColor("?sbColorOnSurface", false)
                    )),
            subtitle = (if (source.containsKey("subtitle"))StyledText(source["subtitle"] as Map<String, Any?>)else StyledText(
                        text = "There was an issue and the data requested was not fetched. You could try again or discard this result to start a new scan.",
                        color = GalleroColor("?sbColorOnSurfaceVariant", false)
                    )),
            retryButton = (if (source.containsKey("retryButton"))ButtonConfiguration(source["retryButton"] as Map<String, Any?>)else ButtonConfiguration()),
            cancelButton = (if (source.containsKey("cancelButton"))ButtonConfiguration(source["cancelButton"] as Map<String, Any?>)else ButtonConfiguration())
    )

    constructor(json: JSONObject) : this(
            toMap(json)
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("title", title.toJson(config))
        json.put("subtitle", subtitle.toJson(config))
        json.put("retryButton", retryButton.toJson(config))
        json.put("cancelButton", cancelButton.toJson(config))
        return json
    }

    /**
     * copy alone would share the same nested objects with this instance. Cloning each of the four
     * fields gives the copy its own.
     */
    fun clone(): BarcodeItemErrorState {
        return copy(title = title.clone(), subtitle = subtitle.clone(), retryButton = retryButton.clone(), cancelButton = cancelButton.clone())
    }
}
