/*
 * Holds a field's default display text and display state, and passes them through an Android
 * Parcel. writeToParcel and Creator.createFromParcel must agree on the order: text first, then the
 * enum name.
 */
package io.gallero.sdk.genericdocument

import android.os.Parcel
import android.os.Parcelable

data class FieldProperties(
    /**
     * Default display text of the field.
     */
    val defaultDisplayText: String,

    /**
     * Default [DisplayState] of the field.
     */
    val defaultDisplayState: DisplayState
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(defaultDisplayText)
        // The state is stored by enum name, so renaming a DisplayState constant breaks reading
        // parcels written under the old name.
        dest.writeString(defaultDisplayState.name)
    }

    enum class DisplayState {
        Hidden,

        VisibleIfNotEmpty,

        AlwaysVisible
    }

    class Creator: Parcelable.Creator<FieldProperties> {
        /**
         * Both reads use !!, so a null string throws, and valueOf throws IllegalArgumentException
         * for an unknown state name.
         */
        override fun createFromParcel(parcel: Parcel): FieldProperties {
            return FieldProperties(
                parcel.readString()!!,
                DisplayState.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<FieldProperties?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FieldProperties> = Creator()
    }
}
