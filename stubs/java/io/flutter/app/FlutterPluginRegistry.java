// Stand-in for the Flutter embedding (io.flutter.app): a view's plugin registry; no plugins are registered here.
package io.flutter.app;

import android.content.Intent;

import io.flutter.plugin.common.PluginRegistry;

public class FlutterPluginRegistry implements PluginRegistry, PluginRegistry.ActivityResultListener {
    /** Hands an activity result to the plugins; none is registered, so it is never handled. */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
