package io.gallero.sdk.reactnative

import androidx.activity.ComponentActivity
import io.gallero.sdk.GalleroSDK
import org.json.JSONObject
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** What the module tests share: the host that makes the package as React Native does, with the SDK initialized. */
abstract class ModuleHostTest {
    protected val host by lazy {
        ReactNativeHost.Host(Robolectric.buildActivity(ComponentActivity::class.java).setup().get()).also {
            it.call("initialize", JSONObject())
        }
    }

    // The SDK's component outlives the test: later tests get one with the default configuration again.
    @After
    fun defaultConfiguration() {
        GalleroSDK(RuntimeEnvironment.getApplication(), GalleroSDK.Configuration())
    }
}
