package com.aldano.h5sdk.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/** Dark status bar icons over a light (white) title: the game page's title style 2. */
public class StatusBarUtil {

    public static void setLightMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
