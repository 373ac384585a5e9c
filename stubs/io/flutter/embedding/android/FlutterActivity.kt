/*
 * Stand-in for Flutter's FlutterActivity: an AndroidX activity that makes one FlutterEngine and
 * lets the subclass configure it in onCreate, as the real one does before it shows the Dart UI.
 */
package io.flutter.embedding.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : ComponentActivity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine().also { configureFlutterEngine(it) }
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
