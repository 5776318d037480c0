/*
 * Contract for a component that plays and queues face effects and render gifts, reports whether a
 * face effect is playing and its current path, handles room items and is torn down with release.
 * Effect and capture callbacks are passed with each request rather than registered once, and two
 * hooks have empty default bodies so implementers need not override them.
 */
package com.bralefen.faceu;

import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.live.bean.ItemData;

public interface ILiveFaceu {
    void cancelFaceu();

    String getCurrentFaceuPath();

    void handleItem(ItemData itemData);

    boolean isFaceuPlaying();

    void playFaceuEffect(GiftEffectModel giftEffectModel, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback, int count);

    void playFaceuGift(GiftEffectModel giftEffectModel, int count);

    void playRenderGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback);

    void queueRenderGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback);

    void release();

    /** The room's face effect changed to the one at path. */
    default void onFaceuChanged(String path) {
    }

    /** Drops a render gift's effect that is showing or queued. */
    default void clearGiftEffect(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback) {
    }

    void showRenderGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback);
}
