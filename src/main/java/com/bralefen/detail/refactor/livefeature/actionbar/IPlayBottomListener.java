package com.bralefen.detail.refactor.livefeature.actionbar;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

/**
 * Host callbacks for the play bottom bar.
 */
public interface IPlayBottomListener {
   /**
    * Must never return null.
    */
   @NotNull
   public Context getContext();

   public void onShow();

   public void onHide();

   public boolean isFullScreen();

   public void setBottomVisible(boolean visible);

   public void setLandscape(boolean landscape);

   public void setTopVisible(boolean visible);
}
