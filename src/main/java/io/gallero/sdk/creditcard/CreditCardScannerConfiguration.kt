/*
 * Holds six mutable scanner settings: three boolean flags, nested result accumulation settings, a
 * flag for returning the card image, and a processing mode. The settings travel through JSON,
 * Android parcels and clone(). JSON goes out through toJson and comes back through the JSONObject
 * constructor, which converts to a Map first. Each of these paths covers all six fields and hands
 * the nested ResultAccumulationConfiguration to that class's own JSON, map, parcel or clone code.
 * Because every property is a var, a holder of a shared instance sees changes made through any
 * other reference, and clone() gives a separate object instead.
 */
package io.gallero.sdk.creditcard

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ProcessingMode
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.frameaccumulation.ResultAccumulationConfiguration
import org.json.JSONObject

data class CreditCardScannerConfiguration(
        /**
         * Returns, whether the document detector is enabled.
         */
        var useDocumentDetector: Boolean = true,
        var requireExpiryDate: Boolean = true,
        var requireCardholderName: Boolean = true,
        var resultAccumulationConfig: ResultAccumulationConfiguration = ResultAccumulationConfiguration(),
        var returnCreditCardImage: Boolean = false,
        var processingMode: ProcessingMode = ProcessingMode.AUTO
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardScannerConfiguration> = object : Parcelable.Creator<CreditCardScannerConfiguration> {
            // Reads strictly in writeToParcel's order: three int booleans, the nested parcelable,
            // one more boolean, then the mode name. This class's class loader is passed so the
            // nested type can be resolved. A null nested object or a null or unknown mode name
            // throws.
            override fun createFromParcel(parcel: Parcel): CreditCardScannerConfiguration {
                val useDocumentDetector = parcel.readInt() != 0
                val requireExpiryDate = parcel.readInt() != 0
                val requireCardholderName = parcel.readInt() != 0
                val configuration = parcel.readParcelable<ResultAccumulationConfiguration>(
                        CreditCardScannerConfiguration::class.java.classLoader)!!
                val returnCreditCardImage = parcel.readInt() != 0
                val mode = ProcessingMode.valueOf(parcel.readString()!!)

                return CreditCardScannerConfiguration(useDocumentDetector, requireExpiryDate, requireCardholderName, configuration, returnCreditCardImage, mode)
            }

            override fun newArray(size: Int): Array<CreditCardScannerConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun default(): CreditCardScannerConfiguration {
            return CreditCardScannerConfiguration()
        }
    }

    /**
     * Each absent key takes the primary constructor's default, so an empty map gives the same
     * values as default(). The nested accumulation entry must itself be a Map. A null or wrongly
     * typed value throws at its cast.
     */
    @Suppress("UNCHECKED_CAST")
    internal constructor(source: Map<String, Any?>): this(
            useDocumentDetector = if (source.containsKey("useDocumentDetector")) {
                source["useDocumentDetector"] as Boolean
            } else {
                true
            },
            requireExpiryDate = if (source.containsKey("requireExpiryDate")) {
                source["requireExpiryDate"] as Boolean
            } else {
                true
            },
            requireCardholderName = if (source.containsKey("requireCardholderName")) {
                source["requireCardholderName"] as Boolean
            } else {
                true
            },
            resultAccumulationConfig = if (source.containsKey("resultAccumulationConfig")) {
                ResultAccumulationConfiguration(source["resultAccumulationConfig"] as Map<String, Any?>)
            } else {
                ResultAccumulationConfiguration()
            },
            returnCreditCardImage = if (source.containsKey("returnCreditCardImage")) {
                source["returnCreditCardImage"] as Boolean
            } else {
                false
            },
            processingMode = if (source.containsKey("processingMode")) {
                // The mode is parsed with fromJson to match toJson(), unlike the parcel path,
                // which uses the enum name with valueOf.
                ProcessingMode.fromJson(source["processingMode"] as String)
            } else {
                ProcessingMode.AUTO
            }
    )

    internal constructor(json: JSONObject): this(json.toMap())

    /**
     * The nested accumulation configuration goes through its own clone(), so the copy does not
     * hold the same reference as this instance.
     */
    fun clone(): CreditCardScannerConfiguration {
        return CreditCardScannerConfiguration(
                useDocumentDetector = useDocumentDetector,
                requireExpiryDate = requireExpiryDate,
                requireCardholderName = requireCardholderName,
                resultAccumulationConfig = resultAccumulationConfig.clone(),
                returnCreditCardImage = returnCreditCardImage,
                processingMode = processingMode
        )
    }

    override fun describeContents(): Int = 0

    /**
     * The config argument is only forwarded to the nested configuration's toJson. The flat fields
     * do not use it.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("useDocumentDetector", useDocumentDetector)
        json.put("requireExpiryDate", requireExpiryDate)
        json.put("requireCardholderName", requireCardholderName)
        json.put("resultAccumulationConfig", resultAccumulationConfig.toJson(config))
        json.put("returnCreditCardImage", returnCreditCardImage)
        json.put("processingMode", processingMode.toJson())
        return json
    }

    /**
     * Parcels carry no field names, so this order must match createFromParcel exactly. A new field
     * has to be added at the same position in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (useDocumentDetector) 1 else 0)
        dest.writeInt(if (requireExpiryDate) 1 else 0)
        dest.writeInt(if (requireCardholderName) 1 else 0)
        dest.writeParcelable(resultAccumulationConfig, flags)
        dest.writeInt(if (returnCreditCardImage) 1 else 0)
        dest.writeString(processingMode.name)
    }
}
