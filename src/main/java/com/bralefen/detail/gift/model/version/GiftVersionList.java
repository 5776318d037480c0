package com.bralefen.detail.gift.model.version;

/** The current version of one platform's gift list, as the version check returns it. */
public class GiftVersionList {
    public int platform;
    public String version;
}
