/*
 * Paired notifications as the popup with a given view id is shown or hidden.
 */
package com.bralefen.h5plugin;

public interface PopupViewObserver {
    void onPopupShown(String viewId);
    void onPopupHidden(String viewId);
}
