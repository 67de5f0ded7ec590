package io.gallero.sdk.persistence

import javax.inject.Inject

/** Handed to the ready-to-use screens by the SDK component; they call nothing on it yet. */
class BarcodeFileStorage @Inject constructor()
