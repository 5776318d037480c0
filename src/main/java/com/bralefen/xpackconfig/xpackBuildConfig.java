package com.bralefen.xpackconfig;

/**
 * Build switches of the app's packaging flavours. This build is the full app, not the reduced
 * "xpack" package, so every reduction is off.
 */
public class xpackBuildConfig {
    /** True only in the reduced package. */
    public static final boolean isXpack = false;
    /** The reduced package shows no live notice tip in the chat. */
    public static final boolean disableNoticeTip = false;
    /** The reduced package offers no sharing. */
    public static final boolean disableShare = false;
    /** Chat without extras (gifts, panels). */
    public static final boolean PURE_MODE = false;
    /** No gift button in the chat bar. */
    public static final boolean HIDE_GIFT_BUTTON = false;
    /** No gift button while typing. */
    public static final boolean HIDE_GIFT_BUTTON_TYPING = false;
}
