package com.bralefen.share;

/**
 * A ShareViewListener that does nothing on every entry: callers override the entries they show,
 * either under the listener's names or under the onShareX / onSave names below, which the
 * listener's entries pass on to.
 */
public class SimpleShareViewListener implements ShareViewListener {

    @Override
    public void onWeixinShare() {
        onShareWeixin();
    }

    @Override
    public void onWeixinCircleShare() {
        onShareMoments();
        onShareTimeline();
    }

    @Override
    public void onWeiboShare() {
        onShareWeibo();
    }

    @Override
    public void onQqShare() {
        onShareQQ();
    }

    @Override
    public void onQzoneShare() {
        onShareQzone();
    }

    @Override
    public void onHjImShare() {
    }

    @Override
    public void onHjShare() {
        onShareDynamic();
        onShareHJ();
    }

    @Override
    public void onCommandShare() {
    }

    @Override
    public void onSmsShare() {
    }

    @Override
    public void onDownloadVideo() {
        onSave();
    }

    @Override
    public void onCopyLink() {
    }

    public void onShareWeixin() {
    }

    public void onShareMoments() {
    }

    public void onShareTimeline() {
    }

    public void onShareWeibo() {
    }

    public void onShareQQ() {
    }

    public void onShareQzone() {
    }

    public void onShareDynamic() {
    }

    public void onShareHJ() {
    }

    public void onSave() {
    }

    /** No entry type leads here; a caller that offers an upload entry calls it itself. */
    public void onShareUpload() {
    }
}
