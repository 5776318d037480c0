/*
 * Contract for the room's bottom action bar. It pairs show and hide calls for the fast gift, game
 * entry, proom, rank and chat. It also covers a countdown, bar-wide clear, update and reset, and a
 * share tap.
 */
package com.bralefen.detail.refactor.livefeature.actionbar;

import org.jetbrains.annotations.Nullable;

public interface IPlayBottomAction {
   public void clearActions();

   public void hideFastGift();

   public void hideGameEntry();

   public void hideProom();

   public void hideRank();

   public void setCountdown(long time);

   public void setFastGift(@Nullable FastGift fastGift);

   public void showFastGift();

   public void showGameEntry();

   public void showProom();

   public void showRank();

   public void updateBottom();

   public void resetBottom();

    void hideChat();

    void showChat();

    /** The bar's share button was tapped: the room's share menu. */
    void onShareClick();
}
