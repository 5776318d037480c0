/*
 * Reports how a recording ended: the saved path and snapshot data on success, or an ErrorType with
 * state and error codes on failure.
 */
package com.bralefen.video_render;

public interface IVideoRenderRecorderListener {
    enum ErrorType {
        RenderError,
        RecordError,
    }

    void onSuccess(String recordPath, String mSnaps, int mFirstSnap);

    void onFailed(ErrorType type, int state, int err);
}
