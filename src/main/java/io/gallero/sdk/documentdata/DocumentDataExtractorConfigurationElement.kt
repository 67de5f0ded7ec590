/*
 * Defines a closed family of parcelable extractor configuration elements that can be rebuilt from
 * a map by its "_type" tag, cloned and written to JSON. The companion's invoke reads the tag and
 * passes the whole map to the matching subclass constructor. The named static methods build
 * elements in code from only the arguments they list.
 */
package io.gallero.sdk.documentdata

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

sealed class DocumentDataExtractorConfigurationElement : Parcelable {
    abstract val _type : String
    abstract fun clone() : DocumentDataExtractorConfigurationElement
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {


        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): DocumentDataExtractorConfigurationElement {
            // Matches the exact tag string, so "MRZFallbackConfiguration" selects
            // MrzFallbackConfiguration despite the differing case. A missing "_type" key yields
            // null, which falls to else and throws IllegalArgumentException with "null" in the
            // message.
            return when (source["_type"]) {

                "DateValidationConfiguration" -> DateValidationConfiguration(source)
                "DeAddressParserConfiguration" -> DeAddressParserConfiguration(source)
                "EuropeanHealthInsuranceCardConfiguration" -> EuropeanHealthInsuranceCardConfiguration(source)
                "MRZFallbackConfiguration" -> MrzFallbackConfiguration(source)
                "AutoFocusConfiguration" -> AutoFocusConfiguration(source)
                "GlareDetectionConfiguration" -> GlareDetectionConfiguration(source)
                "DocumentDataExtractorCommonConfiguration" -> DocumentDataExtractorCommonConfiguration(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        }



        /**
         * These methods are static for Java callers. dateValidationConfiguration and
         * deAddressParserConfiguration pass their single argument by name to the constructor, and
         * the others take no arguments.
         */
        @JvmStatic
        fun autoFocusConfiguration(): AutoFocusConfiguration = AutoFocusConfiguration()

        @JvmStatic
        fun dateValidationConfiguration(fieldTypeName: String): DateValidationConfiguration = DateValidationConfiguration(
            fieldTypeName = fieldTypeName)

        @JvmStatic
        fun deAddressParserConfiguration(documentTypes: List<String>): DeAddressParserConfiguration = DeAddressParserConfiguration(
            documentTypes = documentTypes)

        @JvmStatic
        fun documentDataExtractorCommonConfiguration(): DocumentDataExtractorCommonConfiguration = DocumentDataExtractorCommonConfiguration()

        @JvmStatic
        fun europeanHealthInsuranceCardConfiguration(): EuropeanHealthInsuranceCardConfiguration = EuropeanHealthInsuranceCardConfiguration()

        @JvmStatic
        fun glareDetectionConfiguration(): GlareDetectionConfiguration = GlareDetectionConfiguration()

        @JvmStatic
        fun mrzFallbackConfiguration(): MrzFallbackConfiguration = MrzFallbackConfiguration()
    }
}
