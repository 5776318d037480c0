package com.bralefen.detail.uicontrol;

import android.view.View;

/**
 * Tells whether the watch screen's controls are hidden (clean screen): they are when the bottom
 * action bar is not shown.
 */
public class PlayUIHideControl {

    private View bottomView;

    public void setBottomView(View bottomView) {
        this.bottomView = bottomView;
    }

    public boolean isHidden() {
        return bottomView != null && bottomView.getVisibility() != View.VISIBLE;
    }
}
