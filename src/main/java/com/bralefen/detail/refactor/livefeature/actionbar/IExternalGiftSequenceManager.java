package com.bralefen.detail.refactor.livefeature.actionbar;

import org.jetbrains.annotations.Nullable;

/**
 * Loads and refreshes the sequence for the bound view. The view and id may be null.
 */
public interface IExternalGiftSequenceManager {
   public boolean isLoading();

   default void bindView(@Nullable ExternalGiftSequenceView view) {
   }

   default void loadSequence(@Nullable String id) {
   }

   default void refresh() {
   }

   default void setInterval(long interval) {
   }

   /** One more free gift became usable on the task (the cool-down ran out). */
   public void addFreeNum(long taskId);

   public void showTips(@Nullable String text);

   public void updateTipsPosition(@Nullable ExternalGiftSequenceView giftView);

   public void dismissTips();
}
