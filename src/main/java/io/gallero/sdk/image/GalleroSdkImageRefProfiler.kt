package io.gallero.sdk.image

import io.gallero.common.Result

/**
 * Every public call forwards to a native function. The native library must be loaded first, or the
 * JVM throws UnsatisfiedLinkError.
 */
class GalleroSdkImageRefProfiler {
    companion object {
        /**
         * The diff outcome comes back wrapped in a Result, which callers must inspect.
         */
        @JvmStatic
        private external fun diffNative(firstSnapshot: ImageRefPoolSnapshot, secondSnapshot: ImageRefPoolSnapshot) : Result<ImageRefPoolSnapshotsDiff>

        @JvmStatic
        private external fun enableDetailedProfilingNative()

        @JvmStatic
        private external fun makeSnapshotNative(): ImageRefPoolSnapshot

        /**
         * Creates a snapshot of the current state of image resource pools.
         */
        @JvmStatic
        fun makeSnapshot(): ImageRefPoolSnapshot = makeSnapshotNative()

        /**
         * Enables detailed profiling of image resource pools.
         */
        @JvmStatic
        fun enableDetailedProfiling() { enableDetailedProfilingNative() }

        /**
         * Returns the difference between two snapshots of the state of image resource pools.
         * @param firstSnapshot Snapshot to subtract from the second one.
         * @param secondSnapshot Second snapshot to subtract the first one.
         */
        @JvmStatic
        fun diff(firstSnapshot: ImageRefPoolSnapshot, secondSnapshot: ImageRefPoolSnapshot) : Result<ImageRefPoolSnapshotsDiff> =
            diffNative(firstSnapshot, secondSnapshot)
    }

}
