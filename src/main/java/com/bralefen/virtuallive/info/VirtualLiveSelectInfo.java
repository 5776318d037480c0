package com.bralefen.virtuallive.info;

import com.bralefen.virtualimage.info.VirtualPersonInfo;

/**
 * One choice of how to go live or link: type 0 video, 1 audio, 2 an AR role (a virtual image,
 * personInfo, known by roleId). id tells choices apart.
 */
public class VirtualLiveSelectInfo {
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_AR = 2;

    public long id;
    public int type;
    public String name;
    public int iconRes;
    public boolean selected;
    public long roleId;
    public VirtualPersonInfo personInfo;

    public int getType() {
        return type;
    }

    /** The live mode this choice stands for: "video", "audio" or "ar". */
    public String getMode() {
        return type == TYPE_AUDIO ? "audio" : type == TYPE_AR ? "ar" : "video";
    }
}
