package com.bralefen.kmusic.callback;

/** Told whether the chosen songs were taken off the list. */
public interface SungDeleteCallBack {
    void onDeleteResult(boolean success);
}
