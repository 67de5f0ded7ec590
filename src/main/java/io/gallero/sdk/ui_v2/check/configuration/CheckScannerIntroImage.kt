package io.gallero.sdk.ui_v2.check.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Specify if and which image should get displayed next to instructions when starting the Check Scanner.
 */
sealed class CheckScannerIntroImage : Parcelable {
    /**
     * The `_type` of the sealed class.
     */
    abstract val `_type`: String
    /**
     * Protected so that only subclasses can create instances. Callers go through the companion
     * factories or the map-based invoke.
     */
    protected constructor () {}
    
    /**
     * Clone the instance.
     */
    abstract fun clone(): CheckScannerIntroImage
    
    companion object {
        /**
         * Create default [CheckIntroDefaultImage] with predefined settings.
         */
        @JvmStatic
        fun checkIntroDefaultImage() = CheckIntroDefaultImage()
        
        /**
         * Do not display any image.
         */
        @JvmStatic
        fun checkNoImage() = CheckNoImage()
        
        /**
         * Display a custom image.
         */
        @JvmStatic
        fun checkIntroCustomImage(uri: String) = CheckIntroCustomImage(uri)
        
        /**
         * Create an instance of [CheckScannerIntroImage] from a [Map].
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any>): CheckScannerIntroImage = when {
            // The "_type" value selects the subclass and must match its name exactly. A missing or
            // unrecognised value throws IllegalArgumentException, and the message shows null when
            // the key is absent.
            source["_type"] == "CheckIntroDefaultImage" -> CheckIntroDefaultImage(source)
            
            source["_type"] == "CheckNoImage" -> CheckNoImage(source)
            
            source["_type"] == "CheckIntroCustomImage" -> CheckIntroCustomImage(source)
            
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }
    }
    
    /**
     * Coerce the instance to a [JSONObject].
     */
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject
}
