package com.bralefen;

import com.bralefen.utils.XpackVarConfig;

/**
 * The reduced (xpack) variant of the app: when it is on, these entries are hidden. Callers reach
 * the one instance under several names (INSTANCE, CONFIG, instance, Companion).
 */
public class XpackConfig {
    public static final XpackConfig INSTANCE = new XpackConfig();
    public static final XpackConfig CONFIG = INSTANCE;
    public static final XpackConfig instance = INSTANCE;
    public static final XpackConfig Companion = INSTANCE;

    /** The app's own link scheme. */
    private static final String SCHEME = "bralefen://";
    /** Links that open as web pages. */
    private static final String H5_PREFIX = "http";

    private XpackConfig() {
    }

    public boolean isXpack() {
        return XpackVarConfig.getXpackEnabled();
    }

    public boolean isXpackMode() {
        return isXpack();
    }

    /** The hot-word bar shows a close button instead of the riddle icon. */
    public boolean showHotWordCloseButton() {
        return isXpack();
    }

    /** The hot-word bar is not shown at all. */
    public boolean hideHotWordBar() {
        return isXpack();
    }

    public String getScheme() {
        return SCHEME;
    }

    public String getSchemePrefix() {
        return SCHEME;
    }

    public String getAppSchemePrefix() {
        return SCHEME;
    }

    public static String getH5Prefix() {
        return H5_PREFIX;
    }

    /** The profile card's received-gifts row. */
    public boolean hideReceiveLayout() {
        return isXpack();
    }

    /** The profile card's sent-gifts row. */
    public boolean hideSendLayout() {
        return isXpack();
    }

    /** The profile card's tag actions (more tags). */
    public boolean hideTagActions() {
        return isXpack();
    }

    /** Charm and knight levels on the profile card. */
    public boolean hideLevels() {
        return isXpack();
    }

    public boolean isWorldRedPacketHidden() {
        return isXpack();
    }

    public boolean hideRankGift() {
        return isXpack();
    }

    public boolean hideAchievement() {
        return isXpack();
    }

    public boolean hideVirtualImage() {
        return isXpack();
    }

    public boolean hideGroupBadges() {
        return isXpack();
    }

    public boolean hideOptionalPanel() {
        return isXpack();
    }

    public boolean hideOptionalRow() {
        return isXpack();
    }

    public boolean hideRankAvatar() {
        return isXpack();
    }

    public boolean hideChatButton() {
        return isXpack();
    }

    public boolean isRankUserHidden() {
        return isXpack();
    }

    public boolean isAchievementWallHidden() {
        return isXpack();
    }

    public boolean hideLevelEntrances() {
        return isXpack();
    }

    public boolean hideSayHello() {
        return isXpack();
    }

    public boolean hideTagEdit() {
        return isXpack();
    }

    public boolean hideGiftStats() {
        return isXpack();
    }

    public boolean hideGiftStatsOnMiniCard() {
        return isXpack();
    }

    public boolean isTipsDisabled() {
        return isXpack();
    }

    public boolean isRemindDisabled() {
        return isXpack();
    }

    public boolean isShareHidden() {
        return isXpack();
    }

    public boolean hideGiftEntry() {
        return isXpack();
    }

    public boolean hideGiftButton() {
        return isXpack();
    }

    public boolean disableIntro() {
        return isXpack();
    }
}
