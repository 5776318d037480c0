/*
 * Single callback signalling that a game has started.
 */
package com.bralefen.detail.refactor.livefeature.actionbar;

public interface IPlayGameAction {
   public void onGameStart();
}
