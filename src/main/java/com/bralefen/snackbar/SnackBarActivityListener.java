package com.bralefen.snackbar;

import android.content.Context;

/**
 * What the snackbar activities ask of the application: whether pushes may show on top of a page,
 * and how to open the live-notification settings.
 */
public interface SnackBarActivityListener {
    boolean canShowSnackBar();

    void startLiveNotification(Context context);

    Context getContext();
}
