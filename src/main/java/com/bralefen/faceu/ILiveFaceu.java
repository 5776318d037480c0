package com.bralefen.faceu;

import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.live.bean.ItemData;

/**
 * Entry points for face-effect and render gifts in a live room. The count passed to the play
 * methods has the meaning its implementation gives it.
 */
public interface ILiveFaceu {
    void cancelFaceu();

    String getCurrentFaceuPath();

    void handleItem(ItemData itemData);

    boolean isFaceuPlaying();

    void playFaceuEffect(GiftEffectModel giftEffectModel, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback, int count);

    void playFaceuGift(GiftEffectModel giftEffectModel, int count);

    void playRenderGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback);

    /**
     * Unlike playRenderGift, this takes the gift for later playback rather than starting it now.
     */
    void queueRenderGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback);

    void release();

    void showRenderGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback animCaptureCallback);
}
