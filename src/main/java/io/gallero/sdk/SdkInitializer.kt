package io.gallero.sdk

interface SdkInitializer {

    companion object {
        @JvmStatic
        fun getImplementation(): Initializable {
            // Prefers GalleroSDKInitializer and tries the barcode scanner initializer only when
            // the first class is not on the classpath.
            val c = try {
                Class.forName("io.gallero.sdk.GalleroSDKInitializer")
            } catch (e: ClassNotFoundException) {
                // If this class is missing too, ClassNotFoundException propagates to the caller.
                Class.forName("io.gallero.sdk.barcode_scanner.GalleroBarcodeScannerSDKInitializer")
            }

            // The static Companion field holds the companion object, which must implement
            // Initializable or the cast throws.
            val o = c.getDeclaredField("Companion").get(null)
            return o as Initializable
        }
    }


}
