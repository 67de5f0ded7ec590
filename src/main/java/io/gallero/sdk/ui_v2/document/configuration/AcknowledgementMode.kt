package io.gallero.sdk.ui_v2.document.configuration

/** Modes that control when the acknowledgement view is shown. */
enum class AcknowledgementMode {
    /** The acknowledgement view will be shown only if the image is of unacceptable quality. */
    UNACCEPTABLE_QUALITY,

    /** The acknowledgement view will always be shown. */
    ALWAYS,

    /** The acknowledgement view will never be shown. */
    NONE;

    /**
     * Emits the constant name, which fromJson turns back with valueOf; any other string, including
     * one in a different letter case, throws there.
     */
    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): AcknowledgementMode = valueOf(json)
    }
}
