package com.bralefen.detail.refactor.livefeature.recorder;

import android.view.View;

/**
 * What the live-clip recorder of a room asks of the room and tells it.
 */
public interface RecorderGroupListener {

    /** A still picture instead of a clip. */
    void snapshot();

    /** The recording panel opened (true) or closed. */
    void onRecordStateChanged(boolean show);

    /** Recording is refused during a PK and a link. */
    boolean isPking();

    boolean isLinking();

    void onRecordStart();

    /** The room's view that the clip records. */
    View getRecordView();

    void onQualityVisible(boolean showQuality);
}
