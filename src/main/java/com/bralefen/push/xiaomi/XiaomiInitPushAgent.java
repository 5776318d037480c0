/*
 * Decides whether Xiaomi push can be used on this device and passes the registration outcome to
 * one registered observer. isSupported requires "xiaomi" in the lowercased manufacturer or brand,
 * plus the enabled flag from BralefenPushUtils.
 */
package com.bralefen.push.xiaomi;

import android.os.Build;

import com.bralefen.push.core.BralefenPushUtils;
import com.bralefen.push.core.PushInitObserver;

public class XiaomiInitPushAgent {
    private PushInitObserver observer;

    private boolean isXiaomiDevice(){
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        String phoneBrand = android.os.Build.BRAND.toLowerCase();
        String displayVersion = android.os.Build.DISPLAY.toLowerCase();
        if (manufacturer.contains("xiaomi") || phoneBrand.contains("xiaomi")) {
            return true;
        }
        return false;
    }
    public boolean isSupported(){
        // both checks are always evaluated
        return isXiaomiDevice() & BralefenPushUtils.isXiaomiPushEnabled() ;
    }
    public void setPushInitObserver(PushInitObserver observer) {
        this.observer = observer;
    }
    /**
     * A non-null id counts as success, even an empty string, and null counts as failure with a
     * fixed message. If no observer is set, the result is dropped.
     */
    public void notifyRegResult(String regId) {
        if (regId != null) {
            if (observer != null) {
                observer.onInitSuccess(regId);
            }
        } else {
            if (observer != null) {
                observer.onInitFailed("init xiaomi push failed");
            }
        }
    }
}
