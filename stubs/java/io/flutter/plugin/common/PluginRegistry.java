// Stand-in for the Flutter embedding (io.flutter.plugin.common): a host that plugins register with.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    /** Gets activity results meant for a plugin; true when it handled one. */
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
