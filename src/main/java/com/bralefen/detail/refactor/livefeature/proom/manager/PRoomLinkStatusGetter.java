package com.bralefen.detail.refactor.livefeature.proom.manager;

import android.app.Activity;

import androidx.annotation.NonNull;

/** What the order manager asks the party room about the user's seat link. */
public interface PRoomLinkStatusGetter {
    void stopLink();

    /** Reports the line (order) that the user's link belongs to. */
    void reportLine(@NonNull String lineId);

    boolean isOnLink();

    Activity getActivity();
}
