// Stand-in for the Flutter embedding (the plugin's host), not Flutter's code: only what the plugin calls.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)

    fun onDetachedFromActivityForConfigChanges()

    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)

    fun onDetachedFromActivity()
}

interface ActivityPluginBinding {
    val activity: Activity
}
