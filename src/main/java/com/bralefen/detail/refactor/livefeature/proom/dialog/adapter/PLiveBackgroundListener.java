/*
 * Contract for a holder of an optional current background that is told when a background is picked
 * and notified through onDismiss2.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.adapter;

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PLiveBackgroundListener {
    @Nullable
    PRoomBackgroundBean getBackground();

    void setBackground(@Nullable PRoomBackgroundBean background);

    void onBackgroundSelected(@NotNull PRoomBackgroundBean background);

    void onDismiss2();
}
