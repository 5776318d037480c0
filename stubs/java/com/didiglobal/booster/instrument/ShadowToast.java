// Stand-in for Booster's toast instrument (com.didiglobal.booster.instrument.ShadowToast): makes and shows plain toasts.
package com.didiglobal.booster.instrument;

import android.content.Context;
import android.widget.Toast;

public class ShadowToast {
    /** Makes a toast (Toast.makeText). */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /** Shows a toast. */
    public static void show(Toast toast) {
        toast.show();
    }
}
