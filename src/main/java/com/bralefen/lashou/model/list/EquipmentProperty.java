package com.bralefen.lashou.model.list;

import android.text.TextUtils;

/**
 * Server description of one LaShou equipment (mount, border, medal, title card): its text and the
 * effect files it can be shown with.
 */
public class EquipmentProperty {

    public String desc;
    /** Png effect (a png for borders/medals, a png-list zip for mounts). */
    public Effect effect;
    public Effect effectH264;
    public Effect effectWebm;

    public boolean isH264Exist() {
        return effectH264 != null && !TextUtils.isEmpty(effectH264.url);
    }

    public boolean isWebmExist() {
        return effectWebm != null && !TextUtils.isEmpty(effectWebm.url);
    }

    /**
     * The effect the client plays: H264 first, then Webm, then the png effect (the order the mount
     * player uses).
     */
    public Effect getEffectByRule() {
        if (isH264Exist()) {
            return effectH264;
        }
        if (isWebmExist()) {
            return effectWebm;
        }
        return effect;
    }

    /** One effect file: its version names the local file or folder, url is where it is fetched. */
    public static class Effect {
        public String ver;
        public String url;
    }
}
