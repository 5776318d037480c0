package com.bralefen.live;

import android.os.Message;

import com.bralefen.base.WeakHandler;

/**
 * Calling show() or hide() always throws a NullPointerException.
 */
public class PopupTipsNewHost implements WeakHandler.IHandler{

    public void show() {
        throw null;
    }

    public void hide() {
        throw null;
    }

    /** Nothing is kept between shows, so the screen going away leaves nothing to free. */
    public void release() {
    }

    @Override
    public void handleMessage(Message msg) {

    }
}
