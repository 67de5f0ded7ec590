package io.gallero.sdk_wrapper.enums

/** Which SDK the wrapper serves: barcode (BS) or document (DS). */
enum class SBSDKType { BS, DS }
