/*
 * Sealed root for the finder kinds, so a finder value is always ViewFinderConfiguration or
 * PermanentViewFinderConfiguration. Each subclass supplies a _type tag and its own parcel, JSON
 * and clone code. invoke in the companion reads that tag from a map to pick which subclass
 * constructor parses it.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.geometry.AspectRatio
import org.json.JSONObject

/**
 * A camera viewport configuration.
 *
 * Describes the finder area: overlay color, style, aspect ratio,
 * preferred height and minimum insets.
 *
 * Concrete kinds are [ViewFinderConfiguration] and
 * [PermanentViewFinderConfiguration].
 */
sealed class BaseViewFinderConfiguration : Parcelable {

    /**
     * invoke only accepts the strings ViewFinderConfiguration or PermanentViewFinderConfiguration
     * under this key.
     */
    abstract val _type: String

    abstract var overlayColor: GalleroColor

    abstract var style: FinderStyle

    abstract var aspectRatio: AspectRatio

    abstract var preferredHeight: Double

    abstract var minimumInsets: EdgeInsets

    /**
     * Dispatches on source["_type"]. A missing key gives null, which is treated like any unknown
     * tag and throws IllegalArgumentException naming the value.
     */
    companion object {
        /**
         * @suppress
         */
        @JvmStatic
        fun invoke(source: Map<String, Any?>) = when (source["_type"]) {
            "ViewFinderConfiguration" -> ViewFinderConfiguration(source)
            "PermanentViewFinderConfiguration" -> PermanentViewFinderConfiguration(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }

        @JvmStatic
        fun viewFinderConfiguration() = ViewFinderConfiguration()

        @JvmStatic
        fun permanentViewFinderConfiguration() = PermanentViewFinderConfiguration()


    }

    /**
     * @suppress
     */
    abstract fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default(),
    ): JSONObject

    /**
     * @suppress
     */
    abstract fun clone(): BaseViewFinderConfiguration

    /** Reads the fields both kinds share; a missing key keeps the field as it is. */
    protected fun readShared(source: Map<String, Any?>) {
        (source["overlayColor"] as String?)?.let { overlayColor = GalleroColor(it, false) }
        (source["style"] as Map<String, Any?>?)?.let { style = FinderStyle(it) }
        (source["aspectRatio"] as Map<String, Any?>?)?.let { aspectRatio = AspectRatio(it) }
        (source["preferredHeight"] as Number?)?.let { preferredHeight = it.toDouble() }
        (source["minimumInsets"] as Map<String, Any?>?)?.let { minimumInsets = EdgeInsets(it) }
    }

    /** The fields both kinds share, under the keys readShared reads, after the _type. */
    protected fun sharedJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("overlayColor", overlayColor.toJson())
        put("style", style.toJson(config))
        put("aspectRatio", aspectRatio.toJson(config))
        put("preferredHeight", preferredHeight)
        put("minimumInsets", minimumInsets.toJson(config))
    }

}
