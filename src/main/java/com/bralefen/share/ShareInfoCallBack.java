package com.bralefen.share;

/**
 * Receives the share info resolved for a resource (title, text, link, image).
 */
public interface ShareInfoCallBack {

    void onShareInfo(ShareInfo info);
}
