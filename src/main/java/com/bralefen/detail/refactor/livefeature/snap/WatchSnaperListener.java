package com.bralefen.detail.refactor.livefeature.snap;

import android.app.Activity;

/**
 * Gives the snapshot of a room the screen it runs on.
 */
public interface WatchSnaperListener {
    Activity getActivity();
}
