package com.bralefen.kmusic.callback;

/**
 * Result of an audience member picking a song for the singer.
 */
public interface KAudienceSelectedCallBack {

    void onSelected(String songId);

    void onFailed(int errno, String msg);
}
