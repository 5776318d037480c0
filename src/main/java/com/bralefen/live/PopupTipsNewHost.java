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

    @Override
    public void handleMessage(Message msg) {

    }
}
