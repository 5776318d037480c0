/*
 * Contract for a view that holds an optional sequence bean and reports its visibility. It moves
 * between loading, showing, hidden and dismissed states, and is linked to its
 * ExternalGiftSequenceManager through setManager.
 */
package com.bralefen.detail.refactor.livefeature.actionbar;

import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean;

import org.jetbrains.annotations.Nullable;

public interface IExternalGiftSequenceView {
   @Nullable
   public ExternalGiftSequenceBean getSequence();

   public boolean isVisible();

   public void refreshView();

   public void dismiss();

   public void hide();

   public void setManager(@Nullable ExternalGiftSequenceManager manager);

   public void setSequence(@Nullable ExternalGiftSequenceBean bean);

   public void showLoading();

   public void showSequence(@Nullable ExternalGiftSequenceBean bean);
}
