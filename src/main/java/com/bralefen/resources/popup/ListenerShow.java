package com.bralefen.resources.popup;

import android.view.View;

import org.jetbrains.annotations.Nullable;

/**
 * Invoke when tooltip is shown.
 */
public interface ListenerShow {
    /**
     * The view may be null, so implementations must check it before use.
     */
    void onShow(@Nullable View view);
}
