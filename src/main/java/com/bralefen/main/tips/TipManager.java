package com.bralefen.main.tips;

import android.content.Context;

import com.bralefen.live.PopupTipsCheckin;

/**
 * The main screen's popup tips by id: 2 is the check-in tip (PopupTipsCheckin). Other ids have no
 * popup of their own; show() and hide() leave them alone.
 */
public class TipManager {

    public static final int TIP_CHECKIN = 2;

    private final PopupTipsCheckin checkinTip;

    public TipManager(Context context) {
        checkinTip = new PopupTipsCheckin(context, TIP_CHECKIN);
    }

    /** Starts the check-in lookup; the tip shows when the callback allows it (see PopupTipsCheckin). */
    public void show(int tipId, TipCallback callback) {
        if (tipId != TIP_CHECKIN || callback == null) {
            return;
        }
        checkinTip.setCallback(callback);
        if (!checkinTip.isShowing() && !checkinTip.isChecking()) {
            checkinTip.startCheckin();
        }
    }

    public void hide(int tipId) {
        if (tipId == TIP_CHECKIN) {
            checkinTip.hide();
        }
    }

    public void hideAll() {
        checkinTip.hide();
    }
}
