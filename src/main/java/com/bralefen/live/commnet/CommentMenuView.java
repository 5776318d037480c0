/*
 * Contract for a menu view: visibility query and toggle, base-view access, and dismissal.
 */
package com.bralefen.live.commnet;

import org.jetbrains.annotations.NotNull;

public interface CommentMenuView {
    boolean isShowing();
    void setVisible(boolean visible);
    @NotNull
    CommentBaseView getBaseView();
    void dismiss2();
}
