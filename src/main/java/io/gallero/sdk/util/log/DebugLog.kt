package io.gallero.sdk.util.log

import android.content.Context
import android.util.Log

/** Logs to logcat under the application's package name as the prefix of each tag. */
class DebugLog(context: Context) : Logger {

    private val prefix = context.packageName

    override fun d(tag: String, msg: String) { Log.d("$prefix:$tag", msg) }
    override fun i(tag: String, msg: String) { Log.i("$prefix:$tag", msg) }
    override fun w(tag: String, msg: String) { Log.w("$prefix:$tag", msg) }
    override fun e(tag: String, msg: String) { Log.e("$prefix:$tag", msg) }
    override fun logException(e: Throwable) { Log.e(prefix, e.message, e) }

    override fun logMethod() {
        // The caller is the frame after this method; the frames before it differ by runtime (ART
        // has one more than the JVM).
        val caller = Thread.currentThread().stackTrace.dropWhile { it.methodName != "logMethod" }.getOrNull(1) ?: return
        Log.d("$prefix:${caller.className.substringAfterLast('.')}", caller.methodName)
    }
}
