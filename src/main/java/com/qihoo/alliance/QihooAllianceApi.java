// Stand-in for the app-alliance wake-up SDK (partner apps waking this one), which cannot be had: no intent is taken as an alliance wake-up.
package com.qihoo.alliance;

import android.content.Intent;

/**
 * Reads an intent that started a service and tells whether a partner app sent it to wake this
 * app up; the wake-up data, or null when the intent is not such a wake-up. With no alliance
 * partner in this build, every intent gives null.
 */
public class QihooAllianceApi {

    public static Object processIntent(Intent intent) {
        return null;
    }
}
