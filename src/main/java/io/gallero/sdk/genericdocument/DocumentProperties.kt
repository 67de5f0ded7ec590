/*
 * Carries one display text for a document so it can be passed between Android components as a
 * Parcelable: writeToParcel writes the single string, and CREATOR reads it back from the same
 * position.
 */
package io.gallero.sdk.genericdocument

import android.os.Parcel
import android.os.Parcelable

data class DocumentProperties(
    /**
     * Can be used by the app as a default title/caption.
     */
    val defaultDisplayText: String,
) : Parcelable {

    
    companion object {       

        @JvmField
        val CREATOR: Parcelable.Creator<DocumentProperties> = object : Parcelable.Creator<DocumentProperties> {
            // Fields must be read in the order writeToParcel wrote them; the !! throws if the
            // parcel holds a null string there.
            override fun createFromParcel(source: Parcel): DocumentProperties = DocumentProperties(
                source.readString()!!, // defaultDisplayText
            )

            override fun newArray(size: Int): Array<DocumentProperties?> = arrayOfNulls(size)
        }
    }

    /* ************************************ PARCELABLE IMPL ****************************************/
    /* **********************************************************************************************/

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.defaultDisplayText)
    }

}
