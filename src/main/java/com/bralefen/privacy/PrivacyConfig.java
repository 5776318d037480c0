package com.bralefen.privacy;

/**
 * This build's privacy settings, one object under the names the screens use.
 */
public final class PrivacyConfig {

    public static final PrivacyCommon common = new PrivacyCommon();
    public static final PrivacyCommon privacyCommon = common;
    public static final PrivacyCommon config = common;
    public static final PrivacyCommon instance = common;
    public static final PrivacyCommon INSTANCE = common;
    public static final PrivacyCommon Companion = common;

    private PrivacyConfig() {
    }
}
