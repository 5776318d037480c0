/*
 * Contract for attaching a nullable View and later detaching it.
 */
package com.bralefen.detail.refactor.livefeature.actionbar;

import android.view.View;

import org.jetbrains.annotations.Nullable;

public interface IPlayProomAction {
   public void attachView(@Nullable View view);

   public void detachView();
}
