/*
 * Stand-in for the native engine (see README, "Stand-ins"): snapshots of the image pool in
 * ImagePool and their differences.
 */
package engine

import io.gallero.common.Result
import io.gallero.sdk.image.GalleroSdkImageRefProfiler
import io.gallero.sdk.image.ImageProfile
import io.gallero.sdk.image.ImageRefPoolSnapshot
import io.gallero.sdk.image.ImageRefPoolSnapshotsDiff
import io.gallero.sdk.image.ImageRefProfile
import io.gallero.sdk.utils.RefCountedObjectProfile
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GalleroSdkImageRefProfiler::class)
class ShadowImageRefProfiler {
    companion object {
        /** Image sources are recorded only with detailed profiling. */
        @JvmStatic @Implementation
        fun enableDetailedProfilingNative() {
            ImagePool.detailedProfiling = true
        }

        @JvmStatic @Implementation
        fun makeSnapshotNative(): ImageRefPoolSnapshot {
            val profiles = ImagePool.entries().map { (id, entry) ->
                ImageRefProfile(
                    RefCountedObjectProfile(id.toString(), entry.strongReferences, entry.serializedReferences),
                    ImageProfile(entry.bitmap?.byteCount ?: 0, entry.hibernationFile?.length()?.toInt() ?: 0),
                    entry.source.takeIf { ImagePool.detailedProfiling }
                )
            }
            return ImageRefPoolSnapshot(profiles, profiles.sumOf { it.imageInfo.bitmapMemoryConsumption.toLong() + it.imageInfo.hibernationMemoryConsumption })
        }

        @JvmStatic @Implementation
        fun diffNative(firstSnapshot: ImageRefPoolSnapshot, secondSnapshot: ImageRefPoolSnapshot): Result<ImageRefPoolSnapshotsDiff> {
            val first = firstSnapshot.imageRefProfiles.associateBy { it.refInfo.uniqueId }
            val second = secondSnapshot.imageRefProfiles.associateBy { it.refInfo.uniqueId }
            return Result.Success(
                ImageRefPoolSnapshotsDiff(
                    secondSnapshot.totalMemoryConsumption - firstSnapshot.totalMemoryConsumption,
                    removed = (first.keys - second.keys).toList(),
                    added = (second.keys - first.keys).toList(),
                    modified = first.keys.filter { it in second && first[it] != second[it] }
                )
            )
        }
    }
}
