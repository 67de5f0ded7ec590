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

    /**
     * Runs the private [step] of [operation], the part that follows its licence check, with
     * [args] and the module's delegate; gives the promise's value as JS would get it.
     */
    protected fun behindTheLicence(operation: Any, step: String, vararg args: Any?): Any? {
        val promise = ReactNativeHost.HostPromise(step)
        operation.javaClass.declaredMethods.first { it.name == step }.apply { isAccessible = true }
            .invoke(operation, *args, GalleroSDKPluginResultDelegate(promise))
        val end = System.currentTimeMillis() + 30_000
        while (!promise.settled && System.currentTimeMillis() < end) host.settle(10)
        return promise.value
    }

    // The SDK's component outlives the test: later tests get one with the default configuration again.
    @After
    fun defaultConfiguration() {
        GalleroSDK(RuntimeEnvironment.getApplication(), GalleroSDK.Configuration())
    }
}
