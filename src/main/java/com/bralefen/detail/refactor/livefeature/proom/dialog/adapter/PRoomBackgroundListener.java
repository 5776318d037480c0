/*
 * Contract for a holder of a nullable current and default background that can replace the current
 * one, is told of a picked background and reports a nullable selected flag.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.adapter;

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PRoomBackgroundListener {
    @Nullable
    PRoomBackgroundBean getBackground();

    void setBackground(@Nullable PRoomBackgroundBean background);

    @Nullable
    PRoomBackgroundBean getDefaultBackground();

    void onBackgroundSelected(@NotNull PRoomBackgroundBean background);

    @Nullable
    Boolean isSelected();
}
