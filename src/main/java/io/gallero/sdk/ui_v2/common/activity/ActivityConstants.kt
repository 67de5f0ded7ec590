package io.gallero.sdk.ui_v2.common.activity

/**
 * Keys and result codes shared by the RTU screens and the code that reads their results.
 */
object ActivityConstants {
    /**
     * Extra key for the Result.Failure in a cancel intent: BaseActivity writes it and
     * Intent.closeReason reads it.
     */
    const val CANCELLATION_REASON = "CANCELLATION_REASON"
    const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
    const val BARCODE_ITEM_MAPPER = "BARCODE_ITEM_MAPPER"

    const val FORCE_CLOSED_ERROR_MESSAGE = "Force close invoked"
    const val CANCELED_BY_TIME_OUT_ERROR_MESSAGE = "Canceled by time out"
    const val CANCELED_BY_USER_ERROR_MESSAGE = "Canceled by user"

    const val EXTRA_KEY_RTU_RESULT = "rtuResult"

    /** Result code set when the Gallero SDK license is invalid  */
    const val RESULT_CODE_LICENSE_INVALID = 501

    /** On activity creation, if Gallero SDK is not initialized call set the this RESULT_CODE as response  */
    const val RESULT_CODE_SDK_NOT_INITIALIZED = 502

    /** RTU UI forces close if it receives this message  */
    const val RTU_UI_ACTION_FORCE_CLOSE = "GALLERO_RTU_UI_ACTION_FORCE_CLOSE"

    /** RTU UI submit the current result if the parameter is true for [RTU_UI_ACTION_FORCE_CLOSE] action  */
    const val RTU_UI_FORCE_CLOSE_KEEP_RESULT_ARG = "GALLERO_RTU_UI_FORCE_CLOSE_KEEP_RESULT_ARG"
}
