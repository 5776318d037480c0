/*
 * Builds the PK listener for a given mode; @NotNull lets callers skip null checks.
 */
package com.bralefen.detail.refactor.livefeature.link;

import com.prinono.zego.linkutils.LinkPkManager;

import org.jetbrains.annotations.NotNull;

public interface LinkPKListenerFactory {
    /**
     * PK 监听器
     */
    @NotNull
    LinkPkManager.OnLinPkListener createPkListener(int mode);
}
