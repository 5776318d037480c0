package com.bralefen.detail.refactor.livefeature.proom.dialog;

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;

import org.jetbrains.annotations.NotNull;

/**
 * The party room that the settings' background picker changes: each background picked (or saved)
 * is shown behind the room's seats.
 */
public interface PRoomChooseBackgroundListener {
    void applyBackgroundBean(@NotNull PRoomBackgroundBean data);
}
