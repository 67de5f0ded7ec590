package io.gallero.sdk.ui_v2.common.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import kotlin.reflect.KClass
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

// in case of constant stream of events and if we need to emit not the last but first event in the given timeframe
fun <T> Flow<T>.throttleFirst(windowDuration: Long): Flow<T> {
  // Starts already completed, so the first value is emitted at once.
  var job: Job = Job().apply { complete() }
  return onCompletion { job.cancel() }.run {
    flow {
      // Gives launch a scope tied to this collection, so the timer runs within it.
      coroutineScope {
        collect { value ->
          if (!job.isActive) {
            emit(value)
            // While this timer is active, later values are dropped; with a 500 ms window, values
            // at 0, 200 and 600 ms emit only 0 and 600.
            job = launch { delay(windowDuration) }
          }
        }
      }
    }
  }
}

/**
 * Monotonic clock, unaffected by wall-clock changes; not epoch time.
 */
fun currentSyncTimeMillis(): Long = System.nanoTime() / 1_000_000

@Composable
fun StyledText.textValue(): String {
  val theme = LocalGalleroTheme.current
  // A leading "?" marks a localization key; every "?" is stripped, so "?title" looks up "title".
  return if (text.startsWith("?")) {
    theme.localization[text.replace("?", "")]
  } else {
    text
  }
}

@Composable
fun ButtonConfiguration.textValue(): String {
  val theme = LocalGalleroTheme.current
  // Computed once per call site; later changes to text or theme are not re-read.
  return remember {
    if (text.startsWith("?")) {
      theme.localization[text.replace("?", "")]
    } else {
      text
    }
  }
}

@Composable
@ReadOnlyComposable
fun String.textValue(): String {
  val theme = LocalGalleroTheme.current

  return if (startsWith("?")) {
    theme.localization[this.replace("?", "")]
  } else {
    this
  }
}

@Composable
@ReadOnlyComposable
fun String.formattedTextValue(vararg args: Any?): String {
  val theme = LocalGalleroTheme.current

  val localizedString =
    if (startsWith("?")) {
      theme.localization[this.replace("?", "")]
    } else {
      this
    }

  // Formats with the default locale.
  return String.format(localizedString, *args)
}

/**
 * Extracts all fields in the current object of the given class, key-value pairs are stored in a Map
 *
 * @param clazz KClass of the class whose values need to be extracted
 *
 * @return Map of all fields of the current object of given class
 */
@Throws(IllegalAccessException::class)
inline fun <reified T : Any> T.fieldsToMap(clazz: KClass<*>): Map<String, String> {
  val idsMap = mutableMapOf<String, String>()
  T::class.java.declaredFields.forEach {
    // we need to make fields accessible since they are private
    it.isAccessible = true
    if (it.type == clazz.java) {
      @Suppress("UNCHECKED_CAST")
      idsMap[it.name] = it.get(this) as String
    }
    // Access is reset after each field, whether or not it matched.
    it.isAccessible = false
  }
  return idsMap
}

/**
 * Converts the number of 90° anti-clockwise rotation times to a rotation in degrees.
 *
 * @param times an integer representing the number of 90° anti-clockwise rotations.
 * @return degrees of rotation counter-clockwise
 */
fun rotationTimesToDegrees(times: Int): Int = when (times) {
  -1 -> 90
  -2 -> 180
  // Only -1, -2 and 1 are mapped; any other count, including 0, gives 0.
  1 -> 270
  else -> 0
}

/**
 * Converts any of the recognized 90°, 180°, and 270° rotations as int to the corresponding ImageRotation.
 *
 * @param degrees counter-clockwise rotation degrees
 * @return ImageRotation
 */
fun rotationDegreesToImageRotation(degrees: Int): ImageRotation = when (degrees) {
  90 -> ImageRotation.CLOCKWISE_90
  180 -> ImageRotation.CLOCKWISE_180
  270 -> ImageRotation.COUNTERCLOCKWISE_90
  else -> ImageRotation.NONE
}

/**
 * Convert rotation from double to [ImageRotation].
 */
fun Double.dqaRotationToImageRotation() = when (this) {
  90.0 -> ImageRotation.CLOCKWISE_90
  180.0 -> ImageRotation.CLOCKWISE_180
  -90.0 -> ImageRotation.COUNTERCLOCKWISE_90
  -180.0 -> ImageRotation.CLOCKWISE_180
  else -> ImageRotation.NONE
}
