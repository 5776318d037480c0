package com.bralefen.gift.anim;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.PKActionItem;

/**
 * Effect callback of a guard (virtual fight) gift: the animation events go on to the wrapped
 * callback, and the guard's own events (the gift shown, its PK progress, the gift gone) reach the
 * screen through the hooks it overrides (watch side: onGift*, onPkProgress; live side: onFight*,
 * onPkProgressUpdate).
 */
public abstract class GuardEffectAnimCallback implements EffectAnimCallback {

    private final EffectAnimCallback callback;

    public GuardEffectAnimCallback(EffectAnimCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimStart() {
        if (callback != null) {
            callback.onAnimStart();
        }
    }

    @Override
    public void onAnimEnd() {
        if (callback != null) {
            callback.onAnimEnd();
        }
    }

    @Override
    public void onAnimError() {
        if (callback != null) {
            callback.onAnimError();
        }
    }

    /** The guard gift's animation has started. */
    public void onGuardStart(ChatGift gift) {
        onGiftShown(gift);
        onFightGiftShow(gift, true);
    }

    /** The PK bar moved during the guard animation. */
    public void onGuardProgress(PKActionItem.PKProgress progress) {
        onPkProgress(progress);
        onPkProgressUpdate(progress);
    }

    /** The guard animation is over ({@code finished} false when it failed). */
    public void onGuardEnd(ChatGift gift, boolean finished) {
        onGiftHidden(gift);
        onFightGiftFinish(gift);
    }

    public void onGiftShown(ChatGift gift) {
    }

    public void onGiftHidden(ChatGift gift) {
    }

    public void onPkProgress(PKActionItem.PKProgress progress) {
    }

    public void onFightGiftShow(ChatGift gift, boolean needFetchPkScoreInfo) {
    }

    public void onFightGiftFinish(ChatGift gift) {
    }

    public void onPkProgressUpdate(PKActionItem.PKProgress progress) {
    }
}
