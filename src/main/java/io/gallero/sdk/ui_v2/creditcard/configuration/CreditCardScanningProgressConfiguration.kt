package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import org.json.JSONException
import org.json.JSONObject

/**
 * A configuration class that holds settings for the progress when scanning for credit cards.
 *
 * @property enabled Whether the progress is shown. Default value is `true`.
 * @property progressColor The progress color. Default value is `#40A9FF`.
 * @property animationDuration The animation duration in milliseconds. Default is `1000` ms.
 */
data class CreditCardScanningProgressConfiguration(
    var enabled: Boolean = true,
    var progressColor: GalleroColor = GalleroColor("#40A9FF", false),
    var animationDuration: Int = 1000
) : Parcelable {

    /**
     * Absent keys fall back to the same defaults as the primary constructor; a present key of the
     * wrong type throws ClassCastException. Any number is accepted for the duration and truncated,
     * so 1500.9 becomes 1500.
     */
    constructor(source: Map<String, Any?>) : this(
        enabled = if (source.containsKey("enabled")) source["enabled"] as Boolean else true,
        progressColor = if (source.containsKey("progressColor")) GalleroColor(source["progressColor"] as String, false) else GalleroColor("#40A9FF", false),
        animationDuration = if (source.containsKey("animationDuration")) (source["animationDuration"] as Number).toInt() else 1000
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Serializes this entity to a [JSONObject] with optional ToJsonConfiguration customization.
     *
     * @param config ToJsonConfiguration class for customizing entity rendering.
     * @return The resulting [JSONObject]
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val obj = JSONObject()
        obj.put("enabled", enabled)
        obj.put("progressColor", progressColor.toJson())
        obj.put("animationDuration", animationDuration)
        return obj
    }

    /**
     * Returns a deep copy of this object.
     */
    fun clone(): CreditCardScanningProgressConfiguration = CreditCardScanningProgressConfiguration(
        enabled = enabled,
        progressColor = GalleroColor(value = progressColor.value),
        animationDuration = animationDuration
    )

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Field order and encoding must match createFromParcel exactly: enabled as an int flag,
        // then the color, then the duration.
        dest.writeInt(if (enabled) 1 else 0)
        dest.writeParcelable(progressColor, flags)
        dest.writeInt(animationDuration)
    }

    companion object {
        /**
         * A [Parcelable.Creator] instance required for implementing [Parcelable] data transfer.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardScanningProgressConfiguration> =
            object : Parcelable.Creator<CreditCardScanningProgressConfiguration> {
                // Any nonzero int reads as true; a null color in the parcel throws
                // NullPointerException.
                override fun createFromParcel(parcel: Parcel) = CreditCardScanningProgressConfiguration(
                    enabled = parcel.readInt() != 0,
                    progressColor = parcel.readParcelable(CreditCardScanningProgressConfiguration::class.java.classLoader)!!,
                    animationDuration = parcel.readInt()
                )

                override fun newArray(size: Int) = arrayOfNulls<CreditCardScanningProgressConfiguration>(size)
            }

        /**
         * Creates a [CreditCardScanningProgressConfiguration] with default values.
         * 
         * @return A configuration with default values
         */
        @JvmStatic
        fun default(): CreditCardScanningProgressConfiguration = CreditCardScanningProgressConfiguration()
    }
}
