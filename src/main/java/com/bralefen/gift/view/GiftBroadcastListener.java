package com.bralefen.gift.view;

import android.graphics.Rect;

/**
 * What the gift banners ask the room about: where the player view is on screen (the flying gift
 * icon starts from it) and the rect of a PK cover by its tag (the anchor's uid), null when none.
 */
public interface GiftBroadcastListener {

    void getPlayViewLocation(int[] location);

    Rect getTargetRect(String tag);
}
