/*
 * Holds one credit card scan outcome: the detection and scanning status, the recognized card
 * document if there is one, and the card quad in pixel and normalized coordinates. It converts to
 * and from JSON-shaped data and is Parcelable. The JSONObject constructor turns the object into a
 * map through toMap and delegates to the Map constructor. toJson writes the same keys back, so a
 * result can make a round trip through JSON. The result owns its GenericDocument: close releases
 * it once, and clone deep-copies it along with the points so the copy can be closed on its own.
 */
package io.gallero.sdk.creditcard

import android.graphics.Point
import android.graphics.PointF
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.genericdocument.GenericDocument
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class CreditCardScanningResult(
    val detectionStatus: DocumentDetectionStatus,
    public val scanningStatus: CreditCardScanningStatus,
    public val creditCard: GenericDocument?,
    val quad: List<Point>,
    val quadNormalized: List<PointF>
) : AutoCloseable, Parcelable {

    /**
     * This flag is not parcelled, so an unparcelled instance always starts out not closed.
     */
    @IgnoredOnParcel
    private var _closed = false

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(toMap(json))

    /**
     * getValue throws NoSuchElementException for a missing key, and a value of the wrong type
     * fails its cast, so a malformed map throws instead of giving partial data.
     */
    constructor(source: Map<String, Any?>) : this(
        DocumentDetectionStatus.fromJson(source.getValue("detectionStatus") as String),
        CreditCardScanningStatus.fromJson(source.getValue("scanningStatus") as String),
        if ((source.getValue("creditCard") ?: JSONObject.NULL) != JSONObject.NULL) {
            GenericDocument(source.getValue("creditCard") as Map<String, Any?>)
        } else {
            null
        },
        (source.getValue("quad") as List<Any?>).map {
            it as Map<String, Any?>
            // The x and y values must be numeric; toInt truncates, so x 12.7 and y 3 become
            // Point(12, 3).
            Point(
                (it["x"] as Number).toInt(),
                (it["y"] as Number).toInt()
            )
        }.toList(),
        (source.getValue("quadNormalized") as List<Any?>).map {
            it as Map<String, Any?>
            PointF(
                (it["x"] as Number).toFloat(),
                (it["y"] as Number).toFloat()
            )
        }.toList(),
    )

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("detectionStatus", detectionStatus.toJson())
            put("scanningStatus", scanningStatus.toJson())

            // A missing card is written as JSONObject.NULL, so the key is always present and the
            // Map constructor reads it back as null.
            put("creditCard", creditCard?.toJson(config) ?: JSONObject.NULL)

            put("quad", JSONArray().apply {
                quad.forEach {
                    put(JSONObject()
                        .put("x", it.x)
                        .put("y", it.y))
                }
            })

            put("quadNormalized", JSONArray().apply {
                quadNormalized.forEach {
                    put(JSONObject()
                        .put("x", it.x)
                        .put("y", it.y))
                }
            })
        }
    }

    override fun close() {
        // Later calls return early, so the document is closed at most once.
        if (_closed) {
            return
        }
        creditCard?.close()
        _closed = true
    }

    fun clone(): CreditCardScanningResult {
        // The points are rebuilt as new objects, so changing a point in the clone leaves this
        // result unchanged.
        return CreditCardScanningResult(
            detectionStatus = detectionStatus,
            scanningStatus = scanningStatus,
            creditCard = creditCard?.clone(),
            quad = quad.map { Point(it) },
            quadNormalized = quadNormalized.map { PointF(it.x, it.y) },
        )
    }
}
