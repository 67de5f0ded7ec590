/*
 * Describes a field's type by its names, an optional CommonFieldType and an optional list index,
 * and converts it to and from JSON and Android Parcels. The map and JSONObject constructors read
 * what toJson writes, and either JSONObject.NULL or null stands for a missing common type or list
 * index. writeToParcel puts a 0/1 flag before each nullable value, and Creator reads the fields in
 * the same order.
 */
package io.gallero.sdk.genericdocument

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Defines a field type
 */
data class FieldType(
    /**
     * Returns the plain name of the type.
     */
    val name: String,
    /**
     * Returns the full name of the field type.
     */
    val fullName: String,
    /**
     * Returns the normalized name of the field type.
     */
    val normalizedName: String,
    /**
     * Returns the [CommonFieldType], or null if there is none.
     */
    val commonType: CommonFieldType?,

    val listIndex: Int? = null
) : Parcelable {

    /**
     * The three names are required: getValue throws NoSuchElementException on a missing key, and
     * the cast throws if the value is not a String.
     */
    constructor(source: Map<String, Any?>) : this(
        name = source.getValue("name") as String,
        fullName = source.getValue("fullName") as String,
        normalizedName = source.getValue("normalizedName") as String,
        // An unknown or missing common type is read as null
        commonType = kotlin.runCatching {
            val commonTypeAsAny = source.getValue("commonType")

            // toJson writes JSONObject.NULL for an absent common type, so that sentinel is checked
            // along with Kotlin null.
            if (commonTypeAsAny == null || commonTypeAsAny == JSONObject.NULL) {
                null
            } else {
                CommonFieldType.fromJson(commonTypeAsAny as String)
            }
        }.getOrNull(),

        listIndex = if (source.containsKey("listIndex")) {
            source["listIndex"].let { listIndexAsAny ->
                if (listIndexAsAny == null || listIndexAsAny == JSONObject.NULL) {
                    null
                } else {
                    (listIndexAsAny as Number).toInt()
                }
            }
        } else null
    )

    constructor(json: JSONObject) : this(source = json.toMap())

    override fun describeContents() = 0

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
        put("name", name)
        put("fullName", fullName)
        put("normalizedName", normalizedName)
        put("commonType", commonType?.toJson() ?: JSONObject.NULL)
        // Null values are written as JSONObject.NULL rather than left out, so both keys are always
        // present in the output.
        put("listIndex", listIndex ?: JSONObject.NULL)
    }

    /**
     * Creates a deep copy of the instance.
     */
    fun clone() = copy(listIndex = listIndex)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(fullName)
        dest.writeString(normalizedName)

        // A 0 flag means absent; otherwise 1 is followed by the enum name, so a null commonType
        // writes just 0.
        if (commonType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(commonType.name)
        }

        if (listIndex == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(listIndex)
        }
    }

    class Creator : Parcelable.Creator<FieldType> {
        /**
         * Reads must follow writeToParcel's order exactly: three strings, then a flag and optional
         * enum name, then a flag and optional int.
         */
        override fun createFromParcel(parcel: Parcel): FieldType {
            return FieldType(
                name = parcel.readString()!!,
                fullName = parcel.readString()!!,
                normalizedName = parcel.readString()!!,
                commonType = parcel.readInt().let { commonTypeIndexed ->
                    if (commonTypeIndexed == 0) {
                        null
                    } else {
                        CommonFieldType.valueOf(parcel.readString()!!)
                    }
                },
                listIndex = parcel.readInt().let { listIndexIndexed ->
                    if (listIndexIndexed == 0) {
                        null
                    } else {
                        parcel.readInt()
                    }
                },
            )
        }

        override fun newArray(size: Int): Array<FieldType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FieldType> = Creator()
    }
}
