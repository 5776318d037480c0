// Stand-in for HeyTap (OPPO) push (com.heytap.msp.push): this device has no HeyTap push service, so push is unsupported.
package com.heytap.msp.push;

import android.content.Context;

public class HeytapPushManager {
    public static void init(Context context, boolean needLog) {
    }

    public static boolean isSupportPush() {
        return false;
    }

    public static void requestNotificationPermission() {
    }
}
