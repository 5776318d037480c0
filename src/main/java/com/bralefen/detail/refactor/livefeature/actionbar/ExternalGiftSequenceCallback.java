/*
 * Declares the callbacks a gift sequence component calls: a loading check, a tips popup built from
 * nullable text, an exit-while-invisible notice and a sequence to show.
 */
package com.bralefen.detail.refactor.livefeature.actionbar;

import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean;
import com.bralefen.live.PopupExternalGiftSequenceTips;

import org.jetbrains.annotations.Nullable;

public interface ExternalGiftSequenceCallback {
   public boolean isLoading();

   @Nullable
   public PopupExternalGiftSequenceTips createTips(@Nullable String text);

   public void onExitInvisible();

   public void showSequence(@Nullable ExternalGiftSequenceBean bean);
}
