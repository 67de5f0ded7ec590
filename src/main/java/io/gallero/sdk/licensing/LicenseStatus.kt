package io.gallero.sdk.licensing

enum class LicenseStatus {
    OKAY,
    /** No license key was given. */
    FAILURE_NOT_SET,
    /** A key was given and could not be verified. */
    FAILURE_CORRUPTED
}
