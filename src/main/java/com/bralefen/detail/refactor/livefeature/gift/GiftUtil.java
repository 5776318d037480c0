/*
 * Keeps one shared static record of the gift most recently shown and sends a "gift_render_failure"
 * statistics event built from it. recordGiftEvent clears and refills that record from a ChatGift,
 * setGiftUrl then attaches the resource URL, and the two report methods read it back. Because
 * recording blanks the URL, setGiftUrl has to be called after recordGiftEvent for
 * reportMatchedRenderFailure to fire. The remaining helpers build or classify ChatGift objects
 * without touching the record.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.config.HardwareSupport;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.TimeUtils;

import java.util.HashMap;

/**
 * 主要是报送 gift 加载失败事件
 */
public class GiftUtil {

    /**
     * Created once and then overwritten field by field; each report describes whichever gift was
     * recorded last.
     */
    public static GiftEventBean lastGiftEvent = new GiftEventBean();

    public static void recordGiftEvent(ChatGift bean) {
        // A null bean or missing gift bean leaves giftId null, which makes
        // reportMatchedRenderFailure skip; roomId is not cleared and keeps the previous gift's
        // value in that case.
        lastGiftEvent.giftId = null;
        lastGiftEvent.senderId = "";
        lastGiftEvent.receiverId = "";
        // Once a new gift is recorded, a failure reported against the previous gift's URL no
        // longer matches.
        lastGiftEvent.url = "";
        if (bean == null || bean.mGiftBean == null) {
            return;
        }
        lastGiftEvent.giftId = bean.mGiftBean.giftid;
        lastGiftEvent.roomId = bean.roomId;
        // Sender and receiver stay empty strings when absent, so the event carries "" rather than
        // null for them.
        if (bean.mAuthorBean != null) {
            lastGiftEvent.senderId = bean.mAuthorBean.getUid();
        }
        if (bean.mReceiver != null) {
            lastGiftEvent.receiverId = bean.mReceiver.getUid();
        }
    }


    /**
     * @param reason 失败原因
     * @param url 只有与记录的 url 一致时才报送
     */
    public static void reportMatchedRenderFailure(int reason, String url) {
        // Reports only when the last recordGiftEvent saw a non-null gift bean.
        if (lastGiftEvent == null || lastGiftEvent.giftId == null) {
            return;
        }
        // The URL must equal the one stored by setGiftUrl: a failure for a.mp4 after
        // setGiftUrl("b.mp4") is dropped, and a null url never matches.
        if (url == null || !url.equals(lastGiftEvent.url)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("giftID", lastGiftEvent.giftId);
        map.put("senderUID", lastGiftEvent.senderId);
        map.put("receiverUID", lastGiftEvent.receiverId);
        map.put("roomID", lastGiftEvent.roomId);
        // The reason is sent as decimal text, so 3 becomes "3"; time is the local clock at the
        // moment of reporting.
        map.put("reason", "" + reason);
        map.put("time", TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "gift_render_failure", map);
    }

    public static void setEnabled(boolean b) {
    }

    public static void setGiftUrl(String url) {
        lastGiftEvent.url = url;
    }

    public static void reportRenderFailure(int reason) {
        // Unlike the matched variant, no giftId or URL check is made, so giftID can be null if no
        // gift bean was recorded.
        if (lastGiftEvent == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("giftID", lastGiftEvent.giftId);
        map.put("senderUID", lastGiftEvent.senderId);
        map.put("receiverUID", lastGiftEvent.receiverId);
        map.put("roomID", lastGiftEvent.roomId);
        map.put("reason", "" + reason);
        map.put("time", TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "gift_render_failure", map);
    }

    public static ChatGift createFullScreenAnimGift(String mp4url) {
        ChatGift gift = new ChatGift();
        // Type 0 goes with the given MP4 URL, while createFullScreenGift sets type 1 and leaves
        // the URL unset.
        gift.fullScreenAnimUrl = mp4url;
        gift.fullScreenType = 0;
        return gift;
    }

    public static ChatGift createFullScreenGift() {
        ChatGift gift = new ChatGift();
        gift.fullScreenType = 1;
        return gift;
    }

    public static boolean isFaceUGiftReceivedByMe(ChatGift gift, LiveFragment liveFragment) {
        if (gift == null) {
            return false;
        }

        // Compares the receiver's UID with the current user's UID; TextUtils.equals also treats
        // two nulls as equal.
        boolean isReceiver = gift.mReceiver != null
                && TextUtils.equals(gift.mReceiver.getUid(), UserUtilsLite.getUid());
        GiftRelativeInfo info = gift.mGiftBean == null ? null : gift.mGiftBean.relativeInfo;
        // Device support, a fragment with isBeautyEnabled2 set, the receiver match and a gift
        // property must all hold before the Android property is examined.
        if (!HardwareSupport.isDefaultSupported()
                || liveFragment == null
                || !liveFragment.isBeautyEnabled2
                || !isReceiver
                || info == null
                || info.property == null) {
            return false;
        }
        GiftPropertyAndroid tmp = info.property.property_android;
        // Requires a FaceU property with at least one non-empty picture, rand_pic or pic.
        return tmp != null
                && tmp.isFaceU()
                && (!TextUtils.isEmpty(tmp.rand_pic) || !TextUtils.isEmpty(tmp.pic));
    }

    public static boolean isEffectGift(ChatGift gift) {
        if (gift == null) {
            return false;
        }
        if (gift.mGiftBean == null) {
            return false;
        }

        GiftRelativeInfo info = gift.mGiftBean.relativeInfo;
        // True only when the relative info supports effect gifts and the gift has an author bean.
        if (info != null
                && info.isSupportEffectGift()
                && gift.mAuthorBean != null) {
            return true;
        }
        return false;
    }

    private static class GiftEventBean {
        public String giftId;
        public String senderId;
        public String receiverId;
        public String roomId;
        public String url;
    }
}
