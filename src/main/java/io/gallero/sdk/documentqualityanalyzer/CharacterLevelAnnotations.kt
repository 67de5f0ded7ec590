package io.gallero.sdk.documentqualityanalyzer

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONArray
import org.json.JSONObject

data class CharacterLevelAnnotations(

    /**
     * The list of recognized characters.
     */
    val annotations: List<CharacterLevelAnnotation>,

    /**
     * SDK API version.
     *
     * Because the information depends on the API version of the native library,
     * you will need to make sure that you handle the correct version.
     *
     * In case you are serializing and de-serializing the JSON yourself,
     * you are responsible of taking the API version into account.
     */
    val apiVersion: String,

    ) : Parcelable {

    /**
     * Each element must be a map in the format CharacterLevelAnnotation reads. An empty list gives
     * no annotations, and a missing key throws.
     */
    constructor(source: Map<String, Any?>) : this(
        annotations = source.getValue("annotations").let { list ->
            list as List<Any?>
            list.map { CharacterLevelAnnotation(it as Map<String, Any?>) }.toList()
        },
        apiVersion = source.getValue("apiVersion").let { it as String },
    )

    constructor(json: JSONObject) : this(json.toMap())

    @Suppress("unused")
    fun clone(): CharacterLevelAnnotations =
        CharacterLevelAnnotations(
            annotations = annotations.map { it.clone() },
            apiVersion = apiVersion,
        )

    /**
     * @param config specifies the output
     *
     * @return the JSON representation of this object
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply {
            put("annotations", JSONArray().apply {
                annotations.forEach { put(it.toJson(config)) }
            })
            put("apiVersion", apiVersion)
        }

    @Suppress("unused")
    override fun describeContents(): Int = 0

    /**
     * The count goes first so the reader knows how many elements follow. Elements are written
     * inline without a type header, so they must be read with CharacterLevelAnnotation.CREATOR
     * directly, not with readParcelable.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(annotations.size)
        for (it in this.annotations) {
            it.writeToParcel(dest, flags)
        }
        dest.writeString(apiVersion)
    }

    companion object CREATOR : Parcelable.Creator<CharacterLevelAnnotations> {
        override fun createFromParcel(parcel: Parcel): CharacterLevelAnnotations {
            return CharacterLevelAnnotations(
                annotations = List(parcel.readInt()) {
                    CharacterLevelAnnotation.CREATOR.createFromParcel(parcel)
                },
                apiVersion = parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<CharacterLevelAnnotations?> {
            return arrayOfNulls(size)
        }
    }

}
