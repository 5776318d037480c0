package com.bralefen.praisedialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManager;

/**
 * The "rate us in the store" prompt: where its button leads (the app's page in an app store)
 * and dropping a prompt that waits to be shown (its text).
 */
public class StorePraiseManager {

    /** The app's page in the device's app store, or null when no store app can open it. */
    public static Intent getStoreIntent() {
        Context context = AppEnvLite.getContext();
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    /** Forgets a prompt that waits to be shown (the page that would show it is gone). */
    public static void clear() {
        PreferenceManager.setStorePraiseText("");
    }
}
