package io.gallero.sdk.entity

/**
 * A file the SDK needs at localPath; remotePath names where it is taken from.
 */
data class Blob(val localPath: String, val remotePath: String)
