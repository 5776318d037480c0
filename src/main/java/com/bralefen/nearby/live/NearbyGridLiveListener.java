/*
 * Callback that reports a clicked grid view and its position.
 */
package com.bralefen.nearby.live;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public interface NearbyGridLiveListener {
    void onItemClick(@NotNull View view, int position);
}
