/*
 * Holds whether files are encrypted and an optional custom FileIOProcessor. Builder is the only
 * way to make one, and by default it sets no encryption and no custom processor.
 */
package io.gallero.sdk.persistence

import io.gallero.sdk.persistence.fileio.FileIOProcessor

class FileStorageSettings private constructor(
    val encryptionEnabled: Boolean,
    val customFileIOProcessor: FileIOProcessor?
) {
    class Builder {
        private var encryptionEnabled = false
        private var customFileIOProcessor: FileIOProcessor? = null

        fun useFileEncryption(enabled: Boolean) = apply { encryptionEnabled = enabled }

        fun useCustomFileIOProcessor(fileIOProcessor: FileIOProcessor) = apply { customFileIOProcessor = fileIOProcessor }

        fun build() = FileStorageSettings(encryptionEnabled, customFileIOProcessor)
    }
}
