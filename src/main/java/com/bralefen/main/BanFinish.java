package com.bralefen.main;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Screens that must close when the account is banned (live rooms) register here; MainActivity calls
 * finishAll() before it opens the banned screen.
 */
public class BanFinish {

    public interface BanFinishCallBack {
        void onBanFinish();
    }

    private static final List<BanFinishCallBack> callbacks = new CopyOnWriteArrayList<>();

    public static void register(BanFinishCallBack callBack) {
        if (callBack != null && !callbacks.contains(callBack)) {
            callbacks.add(callBack);
        }
    }

    public static void unregister(BanFinishCallBack callBack) {
        callbacks.remove(callBack);
    }

    /** Tells every registered screen that it is closed for a ban, then finishes those that are activities. */
    public static void finishAll() {
        for (BanFinishCallBack callBack : callbacks) {
            callBack.onBanFinish();
            if (callBack instanceof Activity && !((Activity) callBack).isFinishing()) {
                ((Activity) callBack).finish();
            }
        }
        callbacks.clear();
    }
}
