// Stand-in for FlutterBoost (com.taobao.idlefish.flutterboost): the engine-wide plugin; no Flutter pages here wait for results.
package com.taobao.idlefish.flutterboost;

import java.util.Map;

public class FlutterBoostPlugin {
    private static final FlutterBoostPlugin INSTANCE = new FlutterBoostPlugin();

    /** The plugin instance (the engine is always ready here). */
    public static FlutterBoostPlugin singleton() {
        return INSTANCE;
    }

    /** Hands a native page's result to the Flutter page that waits under resultId; none waits here. */
    public static void onPageResult(String resultId, Map resultData, Map params) {
    }
}
