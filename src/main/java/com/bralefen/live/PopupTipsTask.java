/*
 * Task tip handle that PopupTipsPlay queries with isShowing, closes with dismiss and cancels on
 * release; it also acts as a view click listener.
 */
package com.bralefen.live;

import android.view.View;

/**
 * 自定提示信息
 */
public class PopupTipsTask implements View.OnClickListener{
    public void dismiss() {
        throw null;
    }

    public boolean isShowing() {
        throw null;
    }

    public void cancel() {
        throw null;
    }

    @Override
    public void onClick(View v) {
        throw null;
    }
}
