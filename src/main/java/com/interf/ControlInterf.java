package com.interf;

import android.view.SurfaceHolder;

/**
 * What a media player / editor control of the media engine tells its owner, in the form of
 * MediaPlayer's listeners: prepared, completion, seek done, errors, buffering and info; players
 * with a picture also report their surface, size, subtitles and edit progress.
 */
public interface ControlInterf {
    void onCtrlPrepared();

    void onCtrlCompletion();

    void onCtrlSeekComplete();

    boolean onCtrlError(int what, int extra);

    void onCtrlBufferingUpdate(int percent);

    boolean onCtrlInfo(int what, int extra);

    default void onCtrlPlayerOpen(SurfaceHolder holder) {
    }

    default void onCtrlVideoSizeChanged(int width, int height) {
    }

    /** Whether playback may start now. */
    default boolean onCtrlIsCanStart() {
        return true;
    }

    default void onCtrlSubtileInfo(int index, int start, int end, int type) {
    }

    default void onCtrlEditInfo(int type, int state, long position, long duration) {
    }
}
