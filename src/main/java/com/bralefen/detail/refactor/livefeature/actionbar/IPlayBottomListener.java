/*
 * Host contract the bottom bar reports to. It must supply a Context, portrait state, tip
 * dismissal, and clean-screen and show-state callbacks for the more menu, share and gift panels.
 * The show, hide, visibility and landscape hooks default to no-ops, and isFullScreen defaults to
 * false.
 */
package com.bralefen.detail.refactor.livefeature.actionbar;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public interface IPlayBottomListener {
   @NotNull
   public Context getContext();

   default void onShow() {
   }

   default void onHide() {
   }

   default boolean isFullScreen() {
      return false;
   }

   default void setBottomVisible(boolean visible) {
   }

   default void setLandscape(boolean landscape) {
   }

   default void setTopVisible(boolean visible) {
   }

   /** True while the room shows in portrait. */
   public boolean isPortrait();

   /** A panel opened: the host's tips go away. */
   public void onDismissTips();

   public void onCleanScreen();

   public void onMoreMenuShow(boolean isShowing);

   public void onShareShow(boolean isShowing);

   public void onGiftShow(boolean isShowing);
}
