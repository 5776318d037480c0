package com.bralefen.advertmanager;

/**
 * Where an ad was shown, as its click reports name it.
 */
public final class AdConstant {

    public static final String openScreenPosition = "open_screen";
    public static final String cardPosition = "card";
    public static final String indexBannerPosition = "index_banner";
    /** Followed by the channel's tag. */
    public static final String channelBannerPrefix = "channel_banner_";

    private AdConstant() {
    }
}
