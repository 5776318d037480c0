/*
 * Callback for title clicks; the clicked view may be null.
 */
package com.bralefen.nearby.live.views;

import android.view.View;

import org.jetbrains.annotations.Nullable;

public interface NearbySingePageLiveTitleListener {
    void onTitleClick(@Nullable View v);
}
