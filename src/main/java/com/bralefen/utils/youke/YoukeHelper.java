package com.bralefen.utils.youke;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

import java.security.SecureRandom;

/**
 * The id of a visitor (youke) who uses the app without signing in. It is made once, kept in the
 * app's preferences, and used wherever a user id is needed for such a visitor.
 */
public class YoukeHelper {

    private static final String PREFS = "youke";
    private static final String KEY_ID = "youke_id";

    private static SharedPreferences prefs() {
        return AppEnvLite.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored visitor id, made on first use: 10 digits starting with 9. */
    public static synchronized String getYoukeId() {
        String id = prefs().getString(KEY_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = "9" + String.format(java.util.Locale.US, "%09d", new SecureRandom().nextInt(1_000_000_000));
            prefs().edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    public static String getYoukeUid() {
        return getYoukeId();
    }

    public static String getGuestUid() {
        return getYoukeId();
    }

    public static String getVisitorUid() {
        return getYoukeId();
    }

    /** The visitor id kept now, or null if none was made. */
    public static String current() {
        return prefs().getString(KEY_ID, null);
    }

    /** Forgets the visitor id if it is the given one; the next visit gets a new id. */
    public static synchronized void clear(String id) {
        if (id != null && id.equals(current())) {
            prefs().edit().remove(KEY_ID).apply();
        }
    }
}
