package com.bralefen.share;

/**
 * The taps on the entries of a share panel (ShareView), one callback per entry.
 */
public interface ShareViewListener {

    void onWeixinShare();

    void onWeixinCircleShare();

    void onWeiboShare();

    void onQqShare();

    void onQzoneShare();

    /** Send to app friends or groups. */
    void onHjImShare();

    /** Post to my own feed. */
    void onHjShare();

    void onCommandShare();

    void onSmsShare();

    void onDownloadVideo();

    void onCopyLink();
}
