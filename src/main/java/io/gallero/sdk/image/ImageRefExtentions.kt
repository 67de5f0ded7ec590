package io.gallero.sdk.image

/** Return the current ImageRef as-is if it is valid, or null otherwise */
fun ImageRef.getIfValid(): ImageRef? = if (isValid()) this else null

/** Check whether an ImageRef is valid or not. ImageRef is valid if its [ImageRef.uniqueId] is not null. */
fun ImageRef.isValid(): Boolean = uniqueId != null
