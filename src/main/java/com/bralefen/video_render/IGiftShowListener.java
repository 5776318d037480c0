package com.bralefen.video_render;

/** Hears how a gift effect on the render view goes: downloaded, started, best moment, ended. */
public interface IGiftShowListener {

    void onShowStart();

    /** The moment to capture the screen for the gift. */
    void onGiftBestTime();

    void onShowSuccessed();

    /** The effect's files could not be downloaded. */
    void onDownloadFailed(IGiftInfo gift);

    /** The effect could not be shown; gift is null when it is not known. */
    void onShowGiftError(IGiftInfo gift);
}
