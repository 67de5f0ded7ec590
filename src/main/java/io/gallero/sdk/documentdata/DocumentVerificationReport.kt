package io.gallero.sdk.documentdata

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Document Verification Report
 *
 * @property overallVerificationStatus Overall verification status including all validations
 * @property consistencyVerificationReport Verification Report that checks for consistency within the machine-readable
 * and human-readable zones on the document.
 * @property semanticsVerificationReport Verification Report that checks for semantics within the document.
 * @property suspiciousDataVerificationReport Verification Report that checks whether document data contains suspicious
 * information (is a specimen, is a cancelled document, is a fake document, etc)
 * @property invalidDataVerificationReport Verification Report that checks whether document data contains invalid information (checksums do not match etc)
 */
@Parcelize
data class DocumentVerificationReport(
    val overallVerificationStatus: DocumentVerificationStatus,
    val consistencyVerificationReport: ConsistencyVerificationReport,
    val semanticsVerificationReport: SemanticsVerificationReport,
    val suspiciousDataVerificationReport: SuspiciousDataVerificationReport,
    val invalidDataVerificationReport: InvalidDataVerificationReport
) : Parcelable {
    /**
     * Deep copy: the four nested reports are cloned, while the status value is passed on as is.
     */
    fun clone() = DocumentVerificationReport(
        overallVerificationStatus,
        consistencyVerificationReport.clone(),
        semanticsVerificationReport.clone(),
        suspiciousDataVerificationReport.clone(),
        invalidDataVerificationReport.clone()
    )
    /**
     * Keys match those read by the Map constructor, so all five entries are always written.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("overallVerificationStatus", overallVerificationStatus.toJson())
        put("consistencyVerificationReport", consistencyVerificationReport.toJson(config))
        put("semanticsVerificationReport", semanticsVerificationReport.toJson(config))
        put("suspiciousDataVerificationReport", suspiciousDataVerificationReport.toJson(config))
        put("invalidDataVerificationReport", invalidDataVerificationReport.toJson(config))
    }

    /**
     * All five keys are required: getValue throws NoSuchElementException when one is absent. A
     * value of the wrong type fails its cast with ClassCastException; the nested-map casts are
     * unchecked, so a wrongly typed inner map fails only later.
     */
    constructor(source: Map<String, Any?>) : this(
        overallVerificationStatus = DocumentVerificationStatus.fromJson(source.getValue("overallVerificationStatus") as String),
        consistencyVerificationReport = ConsistencyVerificationReport(source.getValue("consistencyVerificationReport") as Map<String, Any?>),
        semanticsVerificationReport = SemanticsVerificationReport(source.getValue("semanticsVerificationReport") as Map<String, Any?>),
        suspiciousDataVerificationReport = SuspiciousDataVerificationReport(source.getValue("suspiciousDataVerificationReport") as Map<String, Any?>),
        invalidDataVerificationReport = InvalidDataVerificationReport(source.getValue("invalidDataVerificationReport") as Map<String, Any?>)
    )

    /**
     * Converts with toMap and delegates to the Map constructor, so the same required keys and
     * casts apply.
     */
    internal constructor(json: JSONObject) : this(source = json.toMap())

}
