package com.bralefen.main.tips;

import android.util.SparseBooleanArray;
import android.view.View;

/**
 * Tells a tip (see TipManager) where it may show and keeps whether it is showing, per tip id.
 * A callback without an anchor view lets no tip show.
 */
public class TipCallback {

    private final SparseBooleanArray showing = new SparseBooleanArray();

    public void setShowing(int tipId, boolean isShowing) {
        showing.put(tipId, isShowing);
    }

    public boolean isShowing(int tipId) {
        return showing.get(tipId);
    }

    public boolean canShow(int tipId) {
        return !showing.get(tipId) && getAnchorView(tipId) != null;
    }

    public View getAnchorView(int tipId) {
        return null;
    }
}
