package com.bralefen.virtuallive.manager;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * The cloud settings of the 3D avatar (virtual live) engine ("xiangxin_face_config"), kept for
 * the engine's next start.
 */
public final class XiangXinConfig {

    static final String KEY = "xiangxin_face_config";

    private XiangXinConfig() {
    }

    public static void setConfig(String value) {
        PreferenceManagerLite.setString(KEY, value == null ? "" : value);
    }
}
