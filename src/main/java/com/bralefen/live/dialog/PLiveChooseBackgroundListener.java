/*
 * Callback for choosing a room background: one method delivers the chosen background, the other
 * reports a reset.
 */
package com.bralefen.live.dialog;

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;

import org.jetbrains.annotations.NotNull;

/**
 * description：选择房间背景回调
 *
 */
public interface PLiveChooseBackgroundListener {
    void onBackgroundChosen(@NotNull PRoomBackgroundBean bean);

    void onBackgroundReset();
}
