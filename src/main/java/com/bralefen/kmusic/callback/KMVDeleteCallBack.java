package com.bralefen.kmusic.callback;

/**
 * End of deleting recorded music videos.
 */
public interface KMVDeleteCallBack {

    void onSuccess();

    void onFailure();
}
