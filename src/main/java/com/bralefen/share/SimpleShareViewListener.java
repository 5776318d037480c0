package com.bralefen.share;

/**
 * A ShareViewListener that does nothing on every entry: callers override the entries they show.
 */
public class SimpleShareViewListener implements ShareViewListener {

    @Override
    public void onWeixinShare() {
    }

    @Override
    public void onWeixinCircleShare() {
    }

    @Override
    public void onWeiboShare() {
    }

    @Override
    public void onQqShare() {
    }

    @Override
    public void onQzoneShare() {
    }

    @Override
    public void onHjImShare() {
    }

    @Override
    public void onHjShare() {
    }

    @Override
    public void onCommandShare() {
    }

    @Override
    public void onSmsShare() {
    }

    @Override
    public void onDownloadVideo() {
    }

    @Override
    public void onCopyLink() {
    }
}
