/*
 * Sealed base for three intro-image variants, each of which supplies clone, toJson and a _type
 * tag. The companion builds a variant either from a map, picking the class named by its "_type"
 * entry, or through one factory function per variant.
 */
package io.gallero.sdk.ui_v2.documentdata.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

sealed class DocumentDataExtractorIntroImage : Parcelable {

    companion object {

        // Picks the subclass named by the "_type" entry of the source map.
        @JvmStatic
        fun invoke(source: Map<String, Any>): DocumentDataExtractorIntroImage {
            // Checks the three names in turn; a missing "_type" or any other value throws
            // IllegalArgumentException with that value in the message.
            return when {
                source["_type"] == "DocumentDataIntroDefaultImage" -> DocumentDataIntroDefaultImage(source)
                source["_type"] == "DocumentDataIntroNoImage" -> DocumentDataIntroNoImage(source)
                source["_type"] == "DocumentDataIntroCustomImage" -> DocumentDataIntroCustomImage(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        }

        @JvmStatic
        @JvmName("documentDataIntroDefaultImage")
        fun documentDataIntroDefaultImage() = DocumentDataIntroDefaultImage()

        @JvmStatic
        @JvmName("documentDataIntroNoImage")
        fun documentDataIntroNoImage() = DocumentDataIntroNoImage()

        /**
         * Passes the uri straight to the custom-image variant's constructor.
         */
        @JvmStatic
        @JvmName("documentDataIntroCustomImage")
        fun documentDataIntroCustomImage(uri: String) = DocumentDataIntroCustomImage(uri)
    }

    abstract fun clone(): DocumentDataExtractorIntroImage

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    abstract val _type: String
}
