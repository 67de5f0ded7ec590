package io.gallero.sdk.reactnative

import android.Manifest
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptContextHolder
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UIManager
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.turbomodule.core.interfaces.CallInvokerHolder
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.uimanager.events.EventDispatcherProvider
import com.facebook.react.uimanager.events.RCTModernEventEmitter
import io.gallero.sdk.reactnative.extensions.toJSON
import io.gallero.sdk.reactnative.extensions.toJSONArray
import java.io.File
import java.lang.reflect.ParameterizedType
import java.time.Duration
import java.lang.reflect.Proxy
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * The start. React Native's JS engine and JNI don't run on this JVM, so this does React Native's
 * part for the plug-in under Robolectric, and no more: it makes the modules and view managers of
 * [GalleroSDKPackage], then runs the steps given in -Dsteps (a JSON array, or @file holding one):
 *  {"call": "<@ReactMethod>", "params": {...}}  prints how the promise settles and each event;
 *  {"view": "<component>", "props": {...}, "command": "<name>", "args": [...], "png": "<path>"}
 *    makes the view through its manager, applies the props, runs the command, prints the events
 *    and saves a PNG of the view;
 *  {"screen": "<Activity class>", "configuration": {...}, "clicks": ["<text or description>", ...], "png": "<path>"}
 *    starts a ready-to-use screen through its Activity's ResultContract with the configuration made
 *    from the JSON, grants the camera permission, clicks the controls by their text or content
 *    description, saves a PNG of the screen after each (path-0.png, path-1.png ...) and prints the
 *    result the contract parses. A "call" step that starts a screen runs it the same way, with the
 *    step's "clicks" and "png", and hands its result back to the plug-in.
 * Started by `mvn -q test -Dtest=ReactNativeHost -Dsteps='[...]'` (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReactNativeHost {

    @Test
    fun run() {
        val arg = System.getProperty("steps") ?: "[{\"call\":\"getLicenseInfo\"}]"
        val steps = JSONArray(if (arg.startsWith("@")) File(arg.substring(1)).readText() else arg)
        val host = Host(Robolectric.buildActivity(ComponentActivity::class.java).setup().get())
        for (i in 0 until steps.length()) {
            val step = steps.getJSONObject(i)
            when {
                step.has("call") -> host.call(step.getString("call"), step.optJSONObject("params") ?: JSONObject(), step)
                step.has("screen") -> host.screen(step)
                else -> host.view(step)
            }
        }
    }

    /** What React Native gives the plug-in: the application context, event dispatch, JS modules. */
    class Host(val activity: Activity) : ReactApplicationContext(activity.application), EventDispatcherProvider {
        private val modules: List<NativeModule>
        private val managers: List<ViewManager<*, *>>
        private var nextTag = 1

        init {
            // Frames come as loop() moves the clock, so endless animations (progress spinners) don't hold it.
            ShadowChoreographer.setPaused(true)
            initializeMessageQueueThreads(ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault()) { throw it })
            GalleroSDKPackage().let {
                modules = it.createNativeModules(this)
                managers = it.createViewManagers(this)
            }
        }

        /** Calls the @ReactMethod [name] with [params] as its ReadableMap, when it takes one. */
        fun call(name: String, params: JSONObject, step: JSONObject = JSONObject(), timeoutMs: Long = 60_000): Any? {
            val module = modules.first()
            val method = module.javaClass.methods.first { it.name == name && it.isAnnotationPresent(ReactMethod::class.java) }
            val promise = HostPromise(name)
            val args = method.parameterTypes.map {
                when (it) {
                    ReadableMap::class.java -> params.toReadableMap()
                    Promise::class.java -> promise
                    else -> params.opt("value")
                }
            }
            println("call $name ${params}")
            method.invoke(module, *args.toTypedArray())
            val end = System.currentTimeMillis() + timeoutMs
            while (!promise.settled && System.currentTimeMillis() < end) {
                loop()
                val started = shadowOf(activity).nextStartedActivityForResult ?: continue
                // A screen still open has no result yet, so the promise stays pending.
                val (code, data) = run(started.intent, step) ?: break
                onActivityResult(activity, started.requestCode, code, data)
            }
            if (!promise.settled) println("  $name: promise not settled")
            return promise.value
        }

        /** Makes the view component named in the step, applies its props, runs its command. */
        fun view(step: JSONObject): View {
            @Suppress("UNCHECKED_CAST")
            val manager = managers.first { it.name == step.getString("view") } as ViewManager<View, *>
            val props = step.optJSONObject("props") ?: JSONObject()
            println("view ${manager.name} $props")
            val view = manager.createView(nextTag++, ThemedReactContext(this, activity), ReactStylesDiffMap(props.toReadableMap()), null, JSResponderHandler())
            val width = step.optInt("width", 720)
            val height = step.optInt("height", 1280)
            activity.setContentView(view)
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, width, height)
            settle(step.optLong("waitMs", 1500))
            step.optString("command").takeIf { it.isNotEmpty() }?.let {
                println("command $it")
                manager.receiveCommand(view, it, (step.optJSONArray("args") ?: JSONArray()).toReadableArray())
                settle(step.optLong("waitMs", 1500))
            }
            step.optString("png").takeIf { it.isNotEmpty() }?.let { png(view, it) }
            return view
        }

        /** Starts the screen of the step through its Activity's ResultContract and prints the result it parses. */
        fun screen(step: JSONObject) {
            @Suppress("UNCHECKED_CAST")
            val contract = Class.forName(step.getString("screen") + "\$ResultContract").getDeclaredConstructor().newInstance() as ActivityResultContract<Any, Any>
            var type = contract.javaClass.genericSuperclass
            while (type !is ParameterizedType || type.rawType != ActivityResultContract::class.java) type = (((type as? ParameterizedType)?.rawType ?: type) as Class<*>).genericSuperclass
            val configuration = (type.actualTypeArguments[0] as Class<*>).getConstructor(JSONObject::class.java).newInstance(step.optJSONObject("configuration") ?: JSONObject())
            println("screen ${step.getString("screen")} ${step.optJSONObject("configuration") ?: "{}"}")
            val (code, data) = run(contract.createIntent(activity, configuration), step) ?: return
            println("  result: ${contract.parseResult(code, data)}")
        }

        /** Runs the Activity [intent] starts, with the camera permission granted, clicking as the step lists; gives its result once it finished. */
        fun run(intent: Intent, step: JSONObject): Pair<Int, Intent?>? {
            val screen = launch(intent)
            println("  started ${screen.javaClass.simpleName}")
            val clicks = step.optJSONArray("clicks") ?: JSONArray()
            for (i in 0..clicks.length()) {
                settle(step.optLong("waitMs", 1500), screen)
                step.optString("png").takeIf { it.isNotEmpty() && !screen.isFinishing }?.let { png(screen.window.decorView, it.replace(".png", "-$i.png")) }
                if (i == clicks.length() || screen.isFinishing) break
                val label = clicks.getString(i)
                val node = semanticsNodes(screen.window.decorView).firstOrNull { node ->
                    node.config.getOrNull(SemanticsActions.OnClick) != null &&
                        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } ||
                            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(label))
                }
                println("  click $label${if (node == null) ": not found" else ""}")
                node?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke()
            }
            if (!screen.isFinishing) return null.also { println("  ${screen.javaClass.simpleName} still open") }
            val shadow = shadowOf(screen)
            println("  ${screen.javaClass.simpleName} finished, result code ${shadow.resultCode}")
            return shadow.resultCode to shadow.resultIntent
        }

        /** Starts the Activity [intent] names, with the camera permission granted; the loop draws it from then on. */
        fun launch(intent: Intent): Activity {
            shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
            // Frames follow the looper's clock, so a running animation doesn't keep the looper busy.
            org.robolectric.shadows.ShadowChoreographer.setPaused(true)
            @Suppress("UNCHECKED_CAST")
            return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
                .also { screen = it }
        }

        private fun semanticsNodes(view: View): List<SemanticsNode> = when {
            view is RootForTest -> generateSequence(listOf(view.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten().toList()
            view is android.view.ViewGroup -> (0 until view.childCount).flatMap { semanticsNodes(view.getChildAt(it)) }
            else -> emptyList()
        }

        private fun png(view: View, path: String) {
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(path).absoluteFile.also { it.parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  png $path")
        }

        /** Runs the main thread's queue for [ms], as the app's main thread would, drawing [screen] as its frames do (Compose lays out what changed when it draws). */
        fun settle(ms: Long, screen: Activity? = null) {
            val end = System.currentTimeMillis() + ms
            while (System.currentTimeMillis() < end && screen?.isFinishing != true) {
                loop()
                screen?.window?.decorView?.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
            }
        }

        var screen: Activity? = null

        /** The main thread's clock moves on with the time that passes, so delayed work and animations run. */
        private fun loop() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
            // No display draws the screen here; a draw is where Compose measures and lays out what changed.
            screen?.takeIf { !it.isFinishing }?.window?.decorView?.takeIf { it.width > 0 }
                ?.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        }

        val events = mutableListOf<Pair<String, JSONObject?>>()

        private fun received(name: String, data: Any?) {
            val json = (data as? ReadableMap)?.toJSON()
            synchronized(events) { events.add(name to json) }
            println("  event $name ${json ?: data}")
        }

        private val emitter = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RCTModernEventEmitter::class.java)) { _, m, a ->
            if (m.name == "receiveEvent") received(a.first { it is String } as String, a.firstOrNull { it is WritableMap })
            null
        } as RCTModernEventEmitter

        private val dispatcher = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventDispatcher::class.java)) { _, m, a ->
            if (m.name == "dispatchEvent") (a[0] as Event<*>).dispatchModern(emitter)
            null
        } as EventDispatcher

        override fun getEventDispatcher(): EventDispatcher = dispatcher

        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(jsInterface)) { _, m, a ->
                if (m.name == "emit") received(a[0] as String, a.getOrNull(1))
                null
            } as T

        override fun <T : NativeModule> hasNativeModule(nativeModuleInterface: Class<T>) = getNativeModule(nativeModuleInterface) != null
        override fun getNativeModules(): Collection<NativeModule> = modules
        @Suppress("UNCHECKED_CAST")
        override fun <T : NativeModule> getNativeModule(nativeModuleInterface: Class<T>): T? = modules.firstOrNull { nativeModuleInterface.isInstance(it) } as T?
        override fun getNativeModule(moduleName: String): NativeModule? = modules.firstOrNull { it.name == moduleName }
        override fun getCatalystInstance(): CatalystInstance = throw UnsupportedOperationException("bridgeless")
        override fun hasActiveCatalystInstance() = true
        override fun hasActiveReactInstance() = true
        override fun hasCatalystInstance() = false
        override fun hasReactInstance() = true
        override fun destroy() {}
        override fun handleException(e: Exception) = throw e
        override fun isBridgeless() = true
        override fun getJavaScriptContextHolder(): JavaScriptContextHolder? = null
        override fun getJSCallInvokerHolder(): CallInvokerHolder? = null
        override fun getFabricUIManager(): UIManager? = null
        override fun getSourceURL(): String? = null
        override fun registerSegment(segmentId: Int, path: String, callback: com.facebook.react.bridge.Callback) {}
        override fun getCurrentActivity(): Activity = activity
    }

    /** A promise as JS would see it settle. */
    class HostPromise(private val name: String) : Promise {
        @Volatile var settled = false
        var value: Any? = null

        override fun resolve(value: Any?) = settle(when (value) {
            is ReadableMap -> value.toJSON()
            is ReadableArray -> value.toJSONArray()
            else -> value
        }.also { println("  $name resolved: $it") })

        override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) =
            settle(Exception("$code: $message").also { println("  $name rejected: $code: $message") })

        private fun settle(result: Any?) {
            check(!settled) { "$name settled twice" }
            value = result
            settled = true
        }

        override fun reject(code: String, message: String?) = reject(code, message, null, null)
        override fun reject(code: String, throwable: Throwable?) = reject(code, throwable?.message, throwable, null)
        override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message, throwable, null)
        override fun reject(throwable: Throwable) = reject(null, throwable.message, throwable, null)
        override fun reject(throwable: Throwable, userInfo: WritableMap) = reject(null, throwable.message, throwable, userInfo)
        override fun reject(code: String, userInfo: WritableMap) = reject(code, null, null, userInfo)
        override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) = reject(code, throwable?.message, throwable, userInfo)
        override fun reject(code: String, message: String?, userInfo: WritableMap) = reject(code, message, null, userInfo)
        @Deprecated("") override fun reject(message: String) = reject(null, message, null, null)
    }
}

/** JSON as the bridge hands it over: every number a double. */
fun JSONObject.toReadableMap(): JavaOnlyMap = JavaOnlyMap().also { map ->
    keys().forEach { key ->
        when (val v = get(key)) {
            is JSONObject -> map.putMap(key, v.toReadableMap())
            is JSONArray -> map.putArray(key, v.toReadableArray())
            is Boolean -> map.putBoolean(key, v)
            is Number -> map.putDouble(key, v.toDouble())
            JSONObject.NULL -> map.putNull(key)
            else -> map.putString(key, v.toString())
        }
    }
}

fun JSONArray.toReadableArray(): JavaOnlyArray = JavaOnlyArray().also { array ->
    for (i in 0 until length()) {
        when (val v = get(i)) {
            is JSONObject -> array.pushMap(v.toReadableMap())
            is JSONArray -> array.pushArray(v.toReadableArray())
            is Boolean -> array.pushBoolean(v)
            is Number -> array.pushDouble(v.toDouble())
            JSONObject.NULL -> array.pushNull()
            else -> array.pushString(v.toString())
        }
    }
}
