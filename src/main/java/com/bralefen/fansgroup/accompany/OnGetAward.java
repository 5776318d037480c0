/*
 * Callback that hands over received awards as a GiftInfo list marked @NotNull.
 */
package com.bralefen.fansgroup.accompany;

import com.bralefen.fansgroup.accompany.usecase.GiftInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface OnGetAward {
    public void onAwardsReceived(@NotNull List<GiftInfo> giftInfo);
}
