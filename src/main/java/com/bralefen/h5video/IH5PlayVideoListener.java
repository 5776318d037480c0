package com.bralefen.h5video;

/**
 * Told when an H5 page's video changes state, so the page's callback can hear of it.
 */
public interface IH5PlayVideoListener {
    void onVideoCallback(String videoCallBack, int id, int videoAction, int errCode);
}
