/*
 * Callbacks through which the link-list pages report mode changes, removals and loads, and ask
 * whether the host is detached.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

public interface ProomDialogManagerCallBack {
    void onSelectionChanged(boolean isSelection);
    void onModeChanged(boolean isSelection);
    void onLinkRemoved();
    void onListLoaded();
    boolean isDetached();
}
