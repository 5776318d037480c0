/*
 * Callback that delivers a possibly null list of goods id strings.
 */
package com.bralefen.virtualimage;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface OnVirtualLiveListener {
    /**
     * type为virtual时，可播放的孔明灯列表变更
     */
    void onLiveList(@Nullable List<String> goodids);
}
