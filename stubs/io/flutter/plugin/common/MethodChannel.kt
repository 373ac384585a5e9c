/*
 * Stand-in for Flutter's method channel (io.flutter.plugin.common). The Dart side is replaced by
 * the host: it sends calls through BinaryMessenger.send and reads what the app invokes back.
 */
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<String, Any?>)?.get(key) as T?
}

/** Routes calls from the Dart side to the channel registered under a name, and back. */
open class BinaryMessenger {
    private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()

    /** Each (channel, method, arguments) that the app has invoked on the Dart side, kept as Flutter buffers them for Dart. */
    val invoked = java.util.concurrent.CopyOnWriteArrayList<Triple<String, String, Any?>>()

    internal fun register(name: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(name) else handlers[name] = handler
    }

    /** Sends a call from the Dart side; false when no handler is registered for the channel. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result): Boolean {
        val handler = handlers[channel] ?: return false
        handler.onMethodCall(call, result)
        return true
    }
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.register(name, handler)

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.invoked.add(Triple(name, method, arguments))
    }
}
