/*
 * Tracks one PopupWindow so callers can hide it or ask whether it is showing. A null window counts
 * as hidden.
 */
package com.prinono.zego;

import android.widget.PopupWindow;

public class HotWordsPopMenu {

    private PopupWindow popupWindow;

    /**
     * 隐藏
     */
    public void hide() {

        if (popupWindow != null && popupWindow.isShowing()) {

            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 是否显示
     */
    public boolean isVisible() {
        return popupWindow != null && popupWindow.isShowing();
    }


}
