package io.gallero.sdk.common

import android.util.Base64

/** Byte arrays in JSON are Base64 strings. */
object ByteArrayJson {
    @JvmStatic
    fun fromBase64(source: String): ByteArray = Base64.decode(source, Base64.NO_WRAP)
}

fun ByteArray.toBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)
