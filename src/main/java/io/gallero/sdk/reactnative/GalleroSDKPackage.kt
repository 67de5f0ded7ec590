/*
 * Registers the plug-in's native parts with React Native: one native module and three view
 * managers. Each call builds new instances, so nothing is shared between separate React contexts.
 */
package io.gallero.sdk.reactnative

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import io.gallero.sdk.reactnative.components.barcode_scanner_view.GalleroBarcodeScannerViewManager
import io.gallero.sdk.reactnative.components.cropping_view.GalleroCroppingViewManager
import io.gallero.sdk.reactnative.components.document_scanner_view.GalleroDocumentScannerViewManager

/**
 * The plug-in as React Native loads it: the RNGalleroSDK module and the native view components.
 */
class GalleroSDKPackage : ReactPackage {
    /**
     * Only the module receives the React context; it is created per call.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(GalleroSDKModule(reactContext))

    /**
     * The view managers are built without the context.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(GalleroBarcodeScannerViewManager(), GalleroCroppingViewManager(), GalleroDocumentScannerViewManager())
}
