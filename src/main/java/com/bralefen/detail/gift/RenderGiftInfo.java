package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyEffect;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.video_render.IGiftInfo;

/**
 * A gift message on its way to a renderer: which kind of effect it plays (mp4, webm, png frames,
 * 3D or virtual image), the effect resource to download, and when the screen is captured.
 */
public class RenderGiftInfo implements IGiftInfo {

    static final long DEFAULT_SCREENSHOT_TIME = 3000;

    private final ChatGift chatGift;

    public RenderGiftInfo(ChatGift chatGift) {
        this.chatGift = chatGift;
    }

    public ChatGift getChatGift() {
        return chatGift;
    }

    private GiftPropertyAndroid android() {
        if (chatGift == null || chatGift.mGiftBean == null || chatGift.mGiftBean.property == null) {
            return null;
        }
        return chatGift.mGiftBean.property.property_android;
    }

    public boolean isMp4Gift() {
        GiftPropertyAndroid p = android();
        return p != null && p.isH264Gift() && p.effectH264 != null;
    }

    public boolean isWebmGift() {
        GiftPropertyAndroid p = android();
        return p != null && p.isWebmGift() && p.effectWebm != null;
    }

    public boolean isPngGift() {
        GiftPropertyAndroid p = android();
        return p != null && p.isPngGift() && p.effect != null;
    }

    /** The effect to download: the mp4 one for mp4 gifts, the webm one for webm gifts, else the main effect. */
    public GiftEffectModel getEffectModel() {
        GiftPropertyAndroid p = android();
        if (p == null) {
            return null;
        }
        GiftPropertyEffect effect;
        if (isMp4Gift()) {
            effect = p.effectH264;
        } else if (isWebmGift()) {
            effect = p.effectWebm;
        } else {
            effect = p.effect;
        }
        return effect != null ? effect.toEffectModel() : null;
    }

    /** The resource package of a virtual image gift: its main effect. */
    public GiftEffectModel getResourceKey() {
        GiftPropertyAndroid p = android();
        return p != null && p.effect != null ? p.effect.toEffectModel() : null;
    }

    /** Milliseconds from the start of the effect to the screen capture (the gift's screenshottime, else 3000). */
    public long getScreenShottime() {
        GiftPropertyAndroid p = android();
        if (p == null || TextUtils.isEmpty(p.screenshottime)) {
            return DEFAULT_SCREENSHOT_TIME;
        }
        try {
            return Long.parseLong(p.screenshottime.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_SCREENSHOT_TIME;
        }
    }

    @Override
    public String toString() {
        return "RenderGiftInfo{" + (chatGift != null && chatGift.mGiftBean != null ? chatGift.mGiftBean.giftid : null) + "}";
    }
}
