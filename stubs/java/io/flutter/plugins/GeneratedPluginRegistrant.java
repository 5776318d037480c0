// Stand-in for Flutter's generated io.flutter.plugins.GeneratedPluginRegistrant: the app bundles no Flutter plugins here.
package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
    }
}
