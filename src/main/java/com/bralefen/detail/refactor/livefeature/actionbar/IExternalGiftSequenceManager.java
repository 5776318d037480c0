package com.bralefen.detail.refactor.livefeature.actionbar;

import org.jetbrains.annotations.Nullable;

/**
 * Loads and refreshes the sequence for the bound view. The view and id may be null.
 */
public interface IExternalGiftSequenceManager {
   public boolean isLoading();

   public void bindView(@Nullable ExternalGiftSequenceView view);

   public void loadSequence(@Nullable String id);

   public void refresh();

   public void setInterval(long interval);
}
