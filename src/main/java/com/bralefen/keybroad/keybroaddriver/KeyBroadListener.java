package com.bralefen.keybroad.keybroaddriver;

import android.view.View;

/**
 * The events of a chat input bar's keyboard panels (KeyBroadMatchingSupporterLayout).
 */
public interface KeyBroadListener {

    /**
     * A module button was tapped: answer false to stop the panel from opening (e.g. no permission).
     * index is the panel, panelHeight its height, systemKeyboardShowing whether the keyboard is up.
     */
    boolean keyBroadPreOnClick(View view, int index, int panelHeight, boolean systemKeyboardShowing);

    /** A module's panel was opened, switched or closed by its button. */
    void keyBroadOnClick(View view, int index, int panelHeight, boolean systemKeyboardShowing);

    /** The panels were shown or hidden by a button or by code. */
    void OnSoftKeyboardStateChangedForOther(boolean systemKeyboardShowing, int panelHeight);

    /** The system keyboard went up or down (seen from the layout's height). */
    void OnSoftKeyboardStateChangedForViewMeasure(boolean systemKeyboardShowing, int panelHeight);
}
