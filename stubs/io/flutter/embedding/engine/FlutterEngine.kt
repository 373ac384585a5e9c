/*
 * Stand-in for the Flutter engine: no Dart runtime, only the messenger that carries method-channel
 * calls between the host and the activity.
 */
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val dartExecutor = DartExecutor()

    class DartExecutor : BinaryMessenger() {
        val binaryMessenger: BinaryMessenger get() = this
    }
}
