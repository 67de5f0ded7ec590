/*
 * Decides whether a page's detection result counts as a found document.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.documentscanner.DocumentDetectionStatus

/**
 * True for OK and the seven OK_BUT_ variants listed; any other status gives false, and a new list
 * is built on every call.
 */
internal fun Page.documentFound(): Boolean =
    documentDetectionStatus in listOf<DocumentDetectionStatus>(
        DocumentDetectionStatus.OK,
        DocumentDetectionStatus.OK_BUT_BAD_ANGLES,
        DocumentDetectionStatus.OK_BUT_BAD_ASPECT_RATIO,
        DocumentDetectionStatus.OK_BUT_TOO_SMALL,
        DocumentDetectionStatus.OK_BUT_ORIENTATION_MISMATCH,
        DocumentDetectionStatus.OK_BUT_TOO_DARK,
        DocumentDetectionStatus.OK_BUT_ALREADY_CROPPED,
        DocumentDetectionStatus.OK_BUT_OFF_CENTER
    )
