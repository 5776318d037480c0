package com.bralefen.base;

import android.os.Bundle;

import com.taobao.idlefish.flutterboost.BoostFlutterView;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Hosts one Flutter page: the subclass names the page and its parameters; the activity shows the
 * page's Flutter view and lets the subclass register its plugins with it.
 */
public class BaseFlutterActivity extends BaseActivity implements PluginRegistry {
    private BoostFlutterView flutterView;

    /** The Flutter route to show. */
    public String getPageName() {
        return "";
    }

    public Map getFlutterParams() {
        return new HashMap<>();
    }

    public BoostFlutterView createFlutterView() {
        return new BoostFlutterView(this);
    }

    public BoostFlutterView getFlutterView() {
        return flutterView;
    }

    /** Called once the view exists. */
    public void registerPlugins(PluginRegistry registry) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterView = createFlutterView();
        setContentView(flutterView);
        registerPlugins(this);
    }
}
