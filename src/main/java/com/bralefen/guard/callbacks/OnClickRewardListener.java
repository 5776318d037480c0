/*
 * Single-method callback handed an ArenaRankListBean that may be null, so implementations must
 * handle null.
 */
package com.bralefen.guard.callbacks;

import com.bralefen.guard.model.ArenaRankListBean;

import org.jetbrains.annotations.Nullable;

public interface OnClickRewardListener {
    void onRewardClick(@Nullable ArenaRankListBean bean);
}
