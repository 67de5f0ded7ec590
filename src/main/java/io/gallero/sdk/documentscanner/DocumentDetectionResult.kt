/*
 * Carries the detection status, the corners in pixel and normalized form, and the detected line
 * segments. It converts through a hand-written Parcelable and through JSON in both directions. The
 * parcel layout is the status name followed by each list as a count and then its items, in a fixed
 * order that the creator mirrors. Missing JSON keys fall back to NOT_ACQUIRED and to empty lists,
 * and clone also clones every line segment.
 */
package io.gallero.sdk.documentscanner

import android.graphics.Point
import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.geometry.LineSegmentFloat
import org.json.JSONArray
import org.json.JSONObject

/** Result of the document detection: the corners of the document found, if any. */
@Keep
data class DocumentDetectionResult(
    /** Detection status. */
    val status: DocumentDetectionStatus = DocumentDetectionStatus.NOT_ACQUIRED,
    /** The corners of the document in image pixels, clockwise from the top left one. */
    val points: List<Point> = listOf(),
    /** The corners of the document in normalized (0..1) image coordinates. */
    val pointsNormalized: List<PointF> = listOf(),
    /** Horizontal lines found in the image, in normalized coordinates. */
    val horizontalLinesNormalized: List<LineSegmentFloat> = listOf(),
    /** Vertical lines found in the image, in normalized coordinates. */
    val verticalLinesNormalized: List<LineSegmentFloat> = listOf(),
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDetectionResult> =
            object : Parcelable.Creator<DocumentDetectionResult> {
                // Reads the fields in exactly the order writeToParcel writes them. List(readInt())
                // runs its lambda once per index in order, and the arguments are evaluated left to
                // right, so each point consumes its x and then its y.
                override fun createFromParcel(parcel: Parcel) =
                    with(parcel) {
                        DocumentDetectionResult(
                            status = DocumentDetectionStatus.valueOf(readString()!!),
                            points = List(readInt()) { Point(readInt(), readInt()) },
                            pointsNormalized = List(readInt()) { PointF(readFloat(), readFloat()) },
                            horizontalLinesNormalized = List(readInt()) { readParcelable<LineSegmentFloat>(DocumentDetectionResult::class.java.classLoader)!! },
                            verticalLinesNormalized = List(readInt()) { readParcelable<LineSegmentFloat>(DocumentDetectionResult::class.java.classLoader)!! },
                        )
                    }

                override fun newArray(size: Int) = arrayOfNulls<DocumentDetectionResult?>(size)
            }

        /**
         * Returns the x/y pairs as raw Numbers so each caller picks its own conversion. A missing
         * key gives an empty list, while an entry lacking x or y fails the Number cast.
         */
        private fun points(source: Map<String, Any?>, key: String) =
            (source[key] as List<Map<String, Any?>>?)?.map { Pair((it["x"] as Number), (it["y"] as Number)) } ?: listOf()

        private fun lines(source: Map<String, Any?>, key: String) =
            (source[key] as List<Map<String, Any?>>?)?.map { LineSegmentFloat(it) } ?: listOf()
    }

    /**
     * Pixel points go through toInt, so a JSON x of 12.9 becomes 12, while normalized points keep
     * their float precision through toFloat.
     */
    constructor(source: Map<String, Any?>) : this(
        status = (source["status"] as String?)?.let { DocumentDetectionStatus.fromJson(it) } ?: DocumentDetectionStatus.NOT_ACQUIRED,
        points = points(source, "points").map { Point(it.first.toInt(), it.second.toInt()) },
        pointsNormalized = points(source, "pointsNormalized").map { PointF(it.first.toFloat(), it.second.toFloat()) },
        horizontalLinesNormalized = lines(source, "horizontalLinesNormalized"),
        verticalLinesNormalized = lines(source, "verticalLinesNormalized"),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Clones this result, copying the mutable points. */
    fun clone(): DocumentDetectionResult = copy(
        points = points.map { Point(it) },
        pointsNormalized = pointsNormalized.map { PointF(it.x, it.y) },
        horizontalLinesNormalized = horizontalLinesNormalized.map { it.clone() },
        verticalLinesNormalized = verticalLinesNormalized.map { it.clone() },
    )

    /** Serializes this result to JSON; the map constructor reads it back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply {
            // The status is written as its constant name, which DocumentDetectionStatus.fromJson
            // reads back with valueOf.
            put("status", status.toJson())
            // Each point becomes an object with x and y keys, which is the shape that points()
            // expects when reading.
            put("points", JSONArray().apply { points.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) } })
            put("pointsNormalized", JSONArray().apply { pointsNormalized.forEach { put(JSONObject().put("x", it.x).put("y", it.y)) } })
            put("horizontalLinesNormalized", JSONArray().apply { horizontalLinesNormalized.forEach { put(it.toJson(config)) } })
            put("verticalLinesNormalized", JSONArray().apply { verticalLinesNormalized.forEach { put(it.toJson(config)) } })
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // The name written here is read back with valueOf, so renaming a constant makes
            // parcels that hold the old name unreadable.
            writeString(status.name)
            // Each list is preceded by its size so that createFromParcel knows how many items to
            // read.
            writeInt(points.size)
            points.forEach { writeInt(it.x); writeInt(it.y) }
            writeInt(pointsNormalized.size)
            pointsNormalized.forEach { writeFloat(it.x); writeFloat(it.y) }
            writeInt(horizontalLinesNormalized.size)
            horizontalLinesNormalized.forEach { writeParcelable(it, flags) }
            writeInt(verticalLinesNormalized.size)
            verticalLinesNormalized.forEach { writeParcelable(it, flags) }
        }
    }
}
