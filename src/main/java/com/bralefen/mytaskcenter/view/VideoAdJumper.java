/*
 * Declares jumpToAd and its callback type, both with empty bodies.
 */
package com.bralefen.mytaskcenter.view;

import android.app.Activity;

public class VideoAdJumper {

    public void jumpToAd(Activity activity, int id, FinisheAdCallBack callBack) {
    }

    interface FinisheAdCallBack {
    }
}
