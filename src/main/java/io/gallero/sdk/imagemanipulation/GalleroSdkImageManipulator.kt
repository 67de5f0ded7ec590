package io.gallero.sdk.imagemanipulation

import io.gallero.sdk.imageprocessing.GalleroSdkImageProcessor

/** Rotates and resizes images: the image processor's own operations. */
typealias GalleroSdkImageManipulator = GalleroSdkImageProcessor
