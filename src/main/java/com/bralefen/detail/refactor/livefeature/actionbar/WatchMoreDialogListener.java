/*
 * Supplies a non-null WatchMoreWanView and is told when the dialog is dismissed.
 */
package com.bralefen.detail.refactor.livefeature.actionbar;

import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView;

import org.jetbrains.annotations.NotNull;

public interface WatchMoreDialogListener {
   @NotNull
   public WatchMoreWanView getWatchMoreView();

   public void onDismiss();
}
