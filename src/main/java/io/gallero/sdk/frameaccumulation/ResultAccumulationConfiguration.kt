package io.gallero.sdk.frameaccumulation

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class ResultAccumulationConfiguration(
    /**
     * the method by which field values are considered the same (and counted 
     * as multiple confirmations).
     */
    var confirmationMethod: ConfirmationMethod = ConfirmationMethod.EXACT,
    /**
     * minimum number of confirmations that are required to consider a
     * field's value stable
     */
    var minConfirmations: Int = 3,
    /**
     * minimum confidence [0...1] that a value for a certain field must have
     * to be eligible for stabilization (assuming that it is repeated often
     * enough, as defined by `minConfirmations`)
     */
    var minConfidenceForStableField: Double = 0.8,
    /**
     * results are automatically cleared as soon as all mandatory fields 
     * became stable since that number of other processed results. I.e., 
     * for a document with 6 mandatory fields, of which 1 has become stable
     * in `autoClearThreshold + 6 - 1` results, the accumulated result is 
     * automatically cleared.
     */
    var autoClearThreshold: Int = 4,
) : Parcelable {

    /**
     * Absent keys fall back to the same defaults as the primary constructor, so a partial map is
     * accepted. A key that is present with a null or wrongly typed value throws on the cast.
     * Numbers pass through Number, so JSON ints, longs or doubles all convert; for example, 3.0
     * becomes 3 minConfirmations.
     */
    constructor (source: Map<String, Any?>) : this(
        if (source.containsKey("confirmationMethod")) ConfirmationMethod.fromJson(source["confirmationMethod"] as String) else ConfirmationMethod.EXACT,
        if (source.containsKey("minConfirmations")) (source["minConfirmations"] as Number).toInt() else 3,
        if (source.containsKey("minConfidenceForStableField")) (source["minConfidenceForStableField"] as Number).toDouble() else 0.8,
        if (source.containsKey("autoClearThreshold")) (source["autoClearThreshold"] as Number).toInt() else 4,
    )
    
    /**
     * Constructor for making a new ResultAccumulationConfiguration out of provided JSON data
     * @param json: [JSONObject] to recreate a ResultAccumulationConfiguration
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Returns a [JSONObject] representation of the data given to *ResultAccumulationConfiguration* constructor.
     * @param config: [ToJsonConfiguration] serialization settings
     * @return [JSONObject] to recreate a *ResultAccumulationConfiguration*
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val obj = JSONObject()
        
        // These keys must match the ones the map constructor reads, so that toJson output can be
        // rebuilt through the JSONObject constructor.
        obj.put("confirmationMethod", confirmationMethod.toJson())
        
        obj.put("minConfirmations", minConfirmations)
        
        obj.put("minConfidenceForStableField", minConfidenceForStableField)
        
        obj.put("autoClearThreshold", autoClearThreshold)
        

        return obj
    }

    fun clone() = ResultAccumulationConfiguration(
        confirmationMethod = this.confirmationMethod,
        minConfirmations = this.minConfirmations ,
        minConfidenceForStableField = this.minConfidenceForStableField ,
        autoClearThreshold = this.autoClearThreshold ,
    )

    companion object {       

        @JvmStatic
        fun default() = ResultAccumulationConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<ResultAccumulationConfiguration> = object : Parcelable.Creator<ResultAccumulationConfiguration> {
            // Fields are read in exactly the order writeToParcel writes them. The enum is restored
            // by its name, and an unknown or null name throws.
            override fun createFromParcel(source: Parcel): ResultAccumulationConfiguration = ResultAccumulationConfiguration(
                ConfirmationMethod.valueOf(source.readString()!!), // confirmationMethod
                source.readInt(), // minConfirmations
                source.readDouble(), // minConfidenceForStableField
                source.readInt(), // autoClearThreshold
            )

            override fun newArray(size: Int): Array<ResultAccumulationConfiguration?> = arrayOfNulls(size)
        }
    }

    /* ************************************ PARCELABLE IMPL ****************************************/
    /* **********************************************************************************************/

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order is the read order in CREATOR, so reordering or adding a field must change
     * both places.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.confirmationMethod.name)
        dest.writeInt(this.minConfirmations)
        dest.writeDouble(this.minConfidenceForStableField)
        dest.writeInt(this.autoClearThreshold)
    }

}
