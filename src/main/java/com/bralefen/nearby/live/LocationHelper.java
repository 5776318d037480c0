/*
 * Singleton that passes city, address, latitude and longitude lookups straight through to the
 * static methods of Location.
 */
package com.bralefen.nearby.live;

import com.bralefen.location.Location;

import org.jetbrains.annotations.NotNull;

/**
 * 该类为工具类，
 * 用于获取位置信息的。
 */
public final class LocationHelper {
    @NotNull
    public static final LocationHelper instance = new LocationHelper();

    private LocationHelper() {
    }

    public final String getCity() {
        // Each getter returns whatever Location returns at call time, with no caching.
        return Location.getCity();
    }

    public final String getAddress() {
        return Location.getAddress();
    }

    public final double getLatitude() {
        return Location.getLatitude();
    }

    public final double getLongitude() {
        return Location.getLongitude();
    }
}
