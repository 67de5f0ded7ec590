/*
 * Holds a possibly null preview bitmap together with its orientation.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.graphics.Bitmap

class PreviewBitmap(val bitmap: Bitmap?, val orientation: Int)
