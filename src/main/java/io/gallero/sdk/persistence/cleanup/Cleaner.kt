package io.gallero.sdk.persistence.cleanup

import javax.inject.Inject

/** Handed to the ready-to-use screens by the SDK component; they call nothing on it yet. */
class Cleaner @Inject constructor()
