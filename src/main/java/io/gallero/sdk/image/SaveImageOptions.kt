package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.persistence.fileio.CoreStreamProvider
import org.json.JSONObject
import io.gallero.common.toMap

/**
 *  Used to configure saving processed SdkImage to a file.
 *
 * @property quality The jpeg compression quality. -1 means to use the default.
 * @property optimize The option, whether to use an optimized jpeg save algorithm.
 * @property encryptionMode The mode to apply file encryption. For available modes see [EncryptionMode].
 * @property encrypter The custom encryption-decryption provider.
 */
data class SaveImageOptions(
    var quality: Int                    = -1,
    var optimize: Boolean               = false,
    var encryptionMode: EncryptionMode  = EncryptionMode.AUTO,
    var encrypter: CoreStreamProvider?  = null
) : Parcelable {

    /**
     * encrypter has no map key, so an object built from a map or from JSON always has a null
     * encrypter.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("quality"))
            (source["quality"] as Number).toInt()
        else
            -1,
        if (source.containsKey("optimize"))
            source["optimize"] as Boolean
        else
            false,
        if (source.containsKey("encryptionMode"))
            EncryptionMode.fromJson(source["encryptionMode"] as String)
        else
            EncryptionMode.AUTO
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun describeContents(): Int = 0

    /**
     * encrypter is not serialized, so a JSON round trip drops it.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply{
        put("quality", quality)
        put("optimize", optimize)
        put("encryptionMode", encryptionMode.toJson())
    }

    /**
     * This is a shallow copy: the clone shares the same encrypter instance.
     */
    fun clone() = SaveImageOptions(
        quality,
        optimize,
        encryptionMode,
        encrypter
    )

    class Creator : Parcelable.Creator<SaveImageOptions> {
        // Fields are read in writeToParcel order. encrypter is never parceled, so the recreated
        // object has a null encrypter.
        override fun createFromParcel(parcel: Parcel) : SaveImageOptions =
            SaveImageOptions(
                parcel.readInt(),
                parcel.readInt() != 0,
                EncryptionMode.valueOf(parcel.readString()!!)
            )

        override fun newArray(size: Int) = arrayOfNulls<SaveImageOptions>(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) { dest.apply {
        writeInt(quality)
        // The flag is stored as 1 or 0 and read back as nonzero meaning true.
        writeInt(if (optimize) 1 else 0)
        writeString(encryptionMode.name)
    }}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SaveImageOptions> = Creator()

        @JvmStatic fun default() = SaveImageOptions()
    }

}
