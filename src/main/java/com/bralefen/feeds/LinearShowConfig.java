package com.bralefen.feeds;

/**
 * How a linear feed row is shown, as a named preset: the default lists, the dynamic detail page
 * and the nearby list each hand their own to the rows. A LinearFeed compares its presets by
 * identity.
 */
public final class LinearShowConfig {

    public static final LinearShowConfig DEFAULT = new LinearShowConfig("default");
    /** The default preset under the name the nearby live list uses. */
    public static final LinearShowConfig DEFAULT_CONFIG = DEFAULT;
    public static final LinearShowConfig DETAIL = new LinearShowConfig("detail");
    public static final LinearShowConfig NEARBY_SHOWCONFIG_NEW = new LinearShowConfig("nearby");

    private final String name;

    private LinearShowConfig(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
