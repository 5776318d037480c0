/*
 * Contract for a view that is bound to a ChatAuthorityBean, reports whether it is showing, exposes
 * its settings view and can be dismissed.
 */
package com.bralefen.live.commnet;

import com.bralefen.live.commnet.bean.ChatAuthorityBean;

import org.jetbrains.annotations.NotNull;

public interface CommentSensitiveView {
    void bindAuthority(@NotNull ChatAuthorityBean authority);

    boolean isShowing();
    @NotNull
    CommentSetSensitiveView getSetSensitiveView();
    void dismiss3();
}
