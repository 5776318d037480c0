package com.bralefen.resources.popup;

import android.view.View;

import org.jetbrains.annotations.Nullable;

/**
 * Invoke when tooltip is hidden
 */
public interface ListenerHide {

    /**
     * The view may be null, so implementations must check it before use.
     */
    void onHide(@Nullable View view);
}
