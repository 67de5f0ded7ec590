package io.gallero.tools.utils.kotlin

/**
 * nanoTime is monotonic and unaffected by wall-clock changes. Only differences between two
 * readings are meaningful.
 */
internal inline fun currentSyncTimeMillis() = (System.nanoTime() / 1e6).toLong()

/**
 * @return time it took to run code in milliseconds
 */
internal inline fun measureMillisTime(block: () -> Unit) =
    currentSyncTimeMillis().also { block() }.let { currentSyncTimeMillis() - it }

/**
 * Converts [millis] to a string representation, eg. `1h 2m 3s 123ms`, `41s 351ms`, `244ms`, `12s 3ms` and such.
 */
internal fun millisToHumanReadable(millis: Long): String {
    // Without this early return, zero would produce an empty string, since no part is added.
    if (millis == 0L) return "0s"

    val millisLeft = millis.rem(1000L)
    val secondsTotal = millis / 1000L
    val minutesTotal = secondsTotal / 60L
    val hours = minutesTotal / 60L
    val minutesOfHour = minutesTotal.rem(60L)

    val strParts = ArrayList<String>()
    if (hours != 0L) strParts.add("${hours}h")
    if (minutesOfHour != 0L || hours != 0L) strParts.add("${minutesOfHour}m")
    // Once a larger unit is shown, smaller zero units are still printed: 60003 gives "1m 0s 3ms",
    // and 3723123 gives "1h 2m 3s 123ms".
    if (secondsTotal.rem(60L) != 0L || minutesOfHour != 0L || hours != 0L)
        strParts.add("${secondsTotal.rem(60L)}s")
    if (millisLeft != 0L) strParts.add("${millisLeft}ms")

    return strParts.joinToString(" ")
}
