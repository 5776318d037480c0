/*
 * Callback for a live-forbidden notification whose info argument may be null.
 */
package com.bralefen.live.hard;

import com.bralefen.push.PushLiveForbiddenBean;

import org.jetbrains.annotations.Nullable;

/**
 * 禁止直播
 *
 */
public interface LiveForbiddenListener {

    void onForbidden(@Nullable PushLiveForbiddenBean info);
}
