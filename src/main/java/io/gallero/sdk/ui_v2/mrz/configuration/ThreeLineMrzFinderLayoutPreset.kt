/*
 * Configures a three-line MRZ finder layout with three example lines of MRZ text and an aspect
 * ratio, each with a default. It can be built directly, from a map or JSONObject, or from a
 * Parcel. When built from a map or JSON, any missing key falls back to the same default as the
 * primary constructor. toJson writes the same keys plus a _type tag, and writeToParcel and
 * createFromParcel must keep the same field order. clone copies every field into a new instance.
 * The text lines are var, so a caller can change them after construction, while the aspect ratio
 * is fixed.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Select predefined three line finder layout for the mrz scanning.
 *
 * @param adjustedFinderAspectRatio The set aspect to which the mrz Scanner automatically adjust.
 */
public data class ThreeLineMrzFinderLayoutPreset(
        /**
         * Example for finder layout which is represent the 1st line from mrz three line document.
         *
         * @defaultValue `"I<USA2342353464<<<<<<<<<<<<<<<"`
         */
        var mrzTextLine1: String = "I<USA2342353464<<<<<<<<<<<<<<<",

        /**
         * Example for finder layout which is represent the 2nd line from mrz three line document.
         *
         * @defaultValue `"9602300M2904076USA<<<<<<<<<<<2"`
         */
        var mrzTextLine2: String = "9602300M2904076USA<<<<<<<<<<<2",

        /**
         * Example for finder layout which is represent the 3rd line from mrz three line document.
         *
         * @defaultValue `"SMITH<<JACK<<<<<<<<<<<<<<<<<<<"`
         */
        var mrzTextLine3: String = "SMITH<<JACK<<<<<<<<<<<<<<<<<<<",

        /** @suppress */
        val adjustedFinderAspectRatio: Double = 4.3125
) : MrzFinderLayoutPreset(), Parcelable {
    @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
    public constructor(source: Map<String, Any?>) :
            this(
                    mrzTextLine1 =
                            (if (source.containsKey("mrzTextLine1"))
                                            source.getValue("mrzTextLine1")
                                    else "I<USA2342353464<<<<<<<<<<<<<<<")
                                    as
                                    String,
                    mrzTextLine2 =
                            (if (source.containsKey("mrzTextLine2"))
                                            source.getValue("mrzTextLine2")
                                    else "9602300M2904076USA<<<<<<<<<<<2")
                                    as
                                    String,
                    mrzTextLine3 =
                            (if (source.containsKey("mrzTextLine3"))
                                            source.getValue("mrzTextLine3")
                                    else "SMITH<<JACK<<<<<<<<<<<<<<<<<<<")
                                    as
                                    String,
                    adjustedFinderAspectRatio =
                            ((if (source.containsKey("adjustedFinderAspectRatio"))
                                            source.getValue("adjustedFinderAspectRatio")
                                    else 4.3125)
                                    as
                                    Number).toDouble()
            )

    public constructor(json: JSONObject) : this(json.toMap())

    /**
     * The tag spells MRZ in capitals, unlike the class name. toJson writes this same string, so
     * the two must change together.
     */
    override val _type: String = "ThreeLineMRZFinderLayoutPreset"
    override fun describeContents(): Int = 0

    public override fun toJson(
            config: ToJsonConfiguration
    ): JSONObject {
        val _json = JSONObject()
        _json.put("_type", "ThreeLineMRZFinderLayoutPreset")
        _json.put("mrzTextLine1", this.mrzTextLine1)
        _json.put("mrzTextLine2", this.mrzTextLine2)
        _json.put("mrzTextLine3", this.mrzTextLine3)
        _json.put("adjustedFinderAspectRatio", this.adjustedFinderAspectRatio)
        return _json
    }



    /**
     * The fields are Strings and a Double, so copying them gives an independent instance.
     * Reassigning mrzTextLine1 on the clone leaves the original unchanged.
     */
    public override fun clone(): ThreeLineMrzFinderLayoutPreset {
        return ThreeLineMrzFinderLayoutPreset(
                mrzTextLine1 = this.mrzTextLine1,
                mrzTextLine2 = this.mrzTextLine2,
                mrzTextLine3 = this.mrzTextLine3,
                adjustedFinderAspectRatio = this.adjustedFinderAspectRatio
        )
    }

    /** @suppress */
    public override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.mrzTextLine1)
        dest.writeString(this.mrzTextLine2)
        dest.writeString(this.mrzTextLine3)
        dest.writeDouble(this.adjustedFinderAspectRatio)
    }


    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<ThreeLineMrzFinderLayoutPreset> =
                object : Parcelable.Creator<ThreeLineMrzFinderLayoutPreset> {
                    @Suppress("RemoveExplicitTypeArguments")
                    override fun createFromParcel(parcel: Parcel): ThreeLineMrzFinderLayoutPreset {
                        return ThreeLineMrzFinderLayoutPreset(
                                mrzTextLine1 = parcel.readString()!!,
                                mrzTextLine2 = parcel.readString()!!,
                                mrzTextLine3 = parcel.readString()!!,
                                adjustedFinderAspectRatio = parcel.readDouble()
                        )
                    }

                    override fun newArray(size: Int): Array<ThreeLineMrzFinderLayoutPreset?> =
                            arrayOfNulls(size)
                }

        /**
         * Select predefined three line finder layout for the mrz scanning.
         */
        @JvmStatic
        public fun default(): ThreeLineMrzFinderLayoutPreset {
            // Uses the constructor defaults for all four fields, so the ratio is 4.3125.
            return ThreeLineMrzFinderLayoutPreset()
        }
    }
}
