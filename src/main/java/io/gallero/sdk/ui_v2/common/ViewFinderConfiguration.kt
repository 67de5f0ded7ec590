/*
 * A view finder configuration that adds a visible switch to the fields shared with the other
 * finder kinds. readShared and sharedJson handle those shared fields, and this class adds
 * "visible" on both the reading and the writing side.
 */
package io.gallero.sdk.ui_v2.common

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.geometry.AspectRatio
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** A finder over the camera that the configuration may hide. */
@Parcelize
data class ViewFinderConfiguration(
    override var overlayColor: GalleroColor = GalleroColor("?sbColorSurfaceLow", false),
    override var style: FinderStyle = FinderCorneredStyle(),
    override var aspectRatio: AspectRatio = AspectRatio(1.0, 1.0),
    override var preferredHeight: Double = 0.0,
    override var minimumInsets: EdgeInsets = EdgeInsets(16.0, 16.0, 16.0, 16.0),
    /** Whether the finder is shown. */
    var visible: Boolean = true,
) : BaseViewFinderConfiguration() {
    /**
     * This property is no constructor parameter, so it is kept out of the Parcel, and each
     * instance gets this literal.
     */
    @IgnoredOnParcel
    override val _type: String = "ViewFinderConfiguration"

    /** Missing keys take the primary constructor's defaults. */
    constructor(source: Map<String, Any?>) : this() {
        // visible is read after the shared fields. A missing or null value leaves it at true.
        readShared(source)
        (source["visible"] as Boolean?)?.let { visible = it }
    }

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject = sharedJson(config).apply {
        put("visible", visible)
    }

    /**
     * copy() carries visible and the aspect ratio over.
     */
    override fun clone(): ViewFinderConfiguration = copy(overlayColor = GalleroColor(overlayColor.value), style = style.clone(), minimumInsets = minimumInsets.clone())
}
