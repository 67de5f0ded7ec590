/*
 * Builds the Dagger graph the way the check scanner view does: the SDK component feeds the UI
 * component, which feeds a check camera component that fills a ViewModelInjector. The injector's
 * factory is then asked for the check scanner view model. The test checks that its scanner is the
 * SDK's GalleroSdkCheckScanner, showing the object passed from the SDK through both components.
 */
package io.gallero.sdk.ui_v2.di

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.check.GalleroSdkCheckScanner
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerCheckCameraComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.CheckModule
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SDKUIComponentTest {

    @Test
    fun theUiComponentHandsAScreensViewModelFactoryTheSdkObjects() {
        val context = RuntimeEnvironment.getApplication()
        // Creates the SDK with the test application before any component is built from it.
        GalleroSDK(context)
        // As CheckScannerView builds them.
        val ui = DaggerSDKUIComponent.builder().sdkComponent(SdkComponentProvider(context).sdkComponent).build()
        val injector = ViewModelInjector()
        DaggerCheckCameraComponent.builder()
            .sDKUIComponent(ui)
            .checkModule(CheckModule(CheckScannerScreenConfiguration(), CheckNativeConfiguration()))
            .build()
            .inject(injector)

        // The factory exists only after inject above has filled the injector.
        val viewModel = injector.factory.create(BaseCheckScannerViewModel::class.java)
        // The scanner comes from the SDK's check scanner factory, through the UI component.
        assertTrue(viewModel.checkScanner is GalleroSdkCheckScanner)
    }
}
