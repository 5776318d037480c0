package com.bralefen.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;

/**
 * The device's last known place, as the location service last reported it (kept across starts):
 * coordinates, province/city/district, street address and place name.
 */
public final class Location {

    private static final String KEY = "last_location_";

    private Location() {
    }

    /** Takes a new fix; text parts may be null. */
    public static void set(double latitude, double longitude, String province, String city, String district,
                           String address, String name) {
        PreferenceManagerLite.setString(KEY + "lat", String.valueOf(latitude));
        PreferenceManagerLite.setString(KEY + "lng", String.valueOf(longitude));
        PreferenceManagerLite.setString(KEY + "province", nonNull(province));
        PreferenceManagerLite.setString(KEY + "city", nonNull(city));
        PreferenceManagerLite.setString(KEY + "district", nonNull(district));
        PreferenceManagerLite.setString(KEY + "address", nonNull(address));
        PreferenceManagerLite.setString(KEY + "name", nonNull(name));
    }

    /** The public IP the location service saw. */
    public static void setIp(String ip) {
        PreferenceManagerLite.setString(KEY + "ip", nonNull(ip));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String text(String part) {
        return PreferenceManagerLite.getString(KEY + part, "");
    }

    private static double number(String part) {
        try {
            return Double.parseDouble(text(part));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 0 when no fix yet. */
    public static double getLatitude() {
        return number("lat");
    }

    /** 0 when no fix yet. */
    public static double getLongitude() {
        return number("lng");
    }

    public static String getProvince() {
        return text("province");
    }

    public static String getCity() {
        return text("city");
    }

    public static String getDistrict() {
        return text("district");
    }

    /** Street address. */
    public static String getAddress() {
        return text("address");
    }

    public static String getIp() {
        return text("ip");
    }

    /** The place name (point of interest), else the city. */
    public static String getLocationName() {
        String name = text("name");
        return TextUtils.isEmpty(name) ? getCity() : name;
    }

    /** The short place shown to others: the city, else the province. */
    public static String getLocation() {
        String city = getCity();
        return TextUtils.isEmpty(city) ? getProvince() : city;
    }

    /** Province, city, district and street, for the live's detailed place. */
    public static String getDetailLocation() {
        StringBuilder sb = new StringBuilder(getProvince());
        if (!getCity().equals(getProvince())) {
            sb.append(getCity());
        }
        sb.append(getDistrict()).append(getAddress());
        return sb.toString();
    }

    /** "longitude,latitude" of the last fix, empty when none. */
    public static String getUserLocation() {
        if (TextUtils.isEmpty(text("lat"))) {
            return "";
        }
        return getLongitude() + "," + getLatitude();
    }

    /** Whether GPS or network location is switched on in the system settings. */
    public static boolean isLocationServiceEnabled() {
        Context context = AppEnvLite.getContext();
        LocationManager lm = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        try {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the system's location settings. */
    public static void openLocationSettings() {
        Context context = AppEnvLite.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
