// Stand-in for FlutterBoost (com.taobao.idlefish.flutterboost): the view a Flutter page draws in; no Flutter engine here, so it stays empty.
package com.taobao.idlefish.flutterboost;

import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.app.FlutterPluginRegistry;

public class BoostFlutterView extends FrameLayout {
    private final FlutterPluginRegistry pluginRegistry = new FlutterPluginRegistry();

    public BoostFlutterView(Context context) {
        super(context);
    }

    public FlutterPluginRegistry getPluginRegistry() {
        return pluginRegistry;
    }
}
