package io.gallero.sdk.documentscanner

import androidx.annotation.Keep

/** Result status of the document detection. */
@Keep
enum class DocumentDetectionStatus {
    /** Not acquired yet. */
    NOT_ACQUIRED,

    /** A document was found and is good to be cropped. */
    OK,

    /** A document was found but it is too small. */
    OK_BUT_TOO_SMALL,

    /** A document was found but its angles are too far from right angles. */
    OK_BUT_BAD_ANGLES,

    /** A document was found but its aspect ratio is not one of the expected ones. */
    OK_BUT_BAD_ASPECT_RATIO,

    /** A document was found but it is off the centre of the image. */
    OK_BUT_OFF_CENTER,

    /** A document was found but the image is too dark. */
    OK_BUT_TOO_DARK,

    /** A document was found but its orientation does not match the expected one. */
    OK_BUT_ORIENTATION_MISMATCH,

    /** The image seems to be cropped to the document already. */
    OK_BUT_ALREADY_CROPPED,

    /** No document was found. */
    ERROR_NOTHING_DETECTED,

    /** The image is too dark to detect a document. */
    ERROR_TOO_DARK,

    /** The image is too noisy to detect a document. */
    ERROR_TOO_NOISY,

    /** Only a part of the document is visible. */
    ERROR_PARTIALLY_VISIBLE,

    /** Only a part of the document is visible because it is too close. */
    ERROR_PARTIALLY_VISIBLE_TOO_CLOSE;

    companion object {
        /** Initialize DocumentDetectionStatus from serialized JSON. */
        @JvmStatic
        fun fromJson(json: String): DocumentDetectionStatus = valueOf(json)
    }

    /** Serialize DocumentDetectionStatus instance to JSON. */
    fun toJson(): String = name
}
