/*
 * Process-wide tally of gifts received, one GiftInfo per gift id. addGift creates an entry on the
 * first event and then adds to its count, sums the price only for doodle gifts, and refreshes type
 * and missing icon. getGiftsByLive filters the entries by live id, and getTopWorldGift picks the
 * highest-priced world gift from that list. The map key is the gift id alone, so the same gift in
 * a second live updates the first entry and keeps its original liveId until clear is called.
 */
package com.bralefen.gift;

import android.text.TextUtils;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiveGiftManager {

    private static ReceiveGiftManager instance;

    /**
     * Keyed only by gift id, and liveId is not part of the key.
     */
    private Map<String, GiftInfo> gifts = new HashMap<>();

    /**
     * Lazily created on first call. The synchronized method keeps two threads from creating
     * separate instances.
     */
    public static synchronized ReceiveGiftManager getInstance() {
        if (instance == null) {
            instance = new ReceiveGiftManager();
        }
        return instance;
    }

    public synchronized void addGift(String liveId, ChatGift chatgift) {
        if (chatgift == null || chatgift.mGiftBean == null) {
            return;
        }
        if (TextUtils.isEmpty(chatgift.mGiftBean.giftid)) {
            return;
        }

        String giftId = chatgift.mGiftBean.giftid;
        GiftInfo info = gifts.get(giftId);
        if (info == null) {
            // A zero amount is dropped only when the gift is first seen. Later zero-amount events
            // for a known gift are still counted.
            if (chatgift.mGiftBean.amount == 0) {
                return;
            }
            boolean isWorldGift = false;
            if (chatgift.mGiftBean.relativeInfo != null && chatgift.mGiftBean.relativeInfo.property != null && chatgift.mGiftBean.relativeInfo.property.property_android != null) {
                isWorldGift = chatgift.mGiftBean.relativeInfo.property.property_android.isWorldGift();
            }
            boolean isTuyaGift = chatgift.mGiftBean.isAndroidTuya();
            GiftInfo gi = new GiftInfo(giftId, chatgift.mGiftBean.icon, chatgift.mGiftBean.amount, chatgift.mGiftBean.giftname, chatgift.mGiftBean.subtype, isWorldGift, isTuyaGift, liveId);
            // Example: a custom repeat number of 5 sets count to 5. Without one, count stays at
            // the constructor's 1.
            int repeatCount = getRepeatCount(chatgift.mGiftBean);
            if (repeatCount > 0) {
                gi.count = repeatCount;
            }
            gifts.put(giftId, gi);
        } else {
            // Example: an entry with count 5 gets an event with repeat 3 and becomes 8. An event
            // without a repeat number makes it 6.
            int repeatCount = getRepeatCount(chatgift.mGiftBean);
            if (repeatCount > 0) {
                info.count = info.count + repeatCount;
            } else {
                info.count++;
            }
            // For doodle gifts price becomes a running total of amounts, for example 10 then 20
            // after a second 10. Other gifts keep the amount from their first event.
            if (info.isTuyaGift) {
                info.price = info.price + chatgift.mGiftBean.amount;
            }
            // Type follows the latest event, while the icon is filled in only if it was still
            // empty.
            info.type = chatgift.mGiftBean.subtype;
            if (TextUtils.isEmpty(info.icon)) {
                info.icon = chatgift.mGiftBean.icon;
            }
        }
    }

    public void clear() {
        gifts.clear();
    }

    public List<GiftInfo> getGiftsByLive(String liveId) {
        List<GiftInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(liveId)) {
            return list;
        }
        // The values are copied to an array first, so the filtering loop walks a snapshot of the
        // map.
        Object[] objs = gifts.values().toArray();
        if (objs.length <= 0) {
            return list;
        }
        for (Object obj : objs) {
            if (obj == null) {
                continue;
            }
            GiftInfo gi = (GiftInfo) obj;
            // TextUtils.equals treats two nulls as equal and null against a value as unequal, so
            // entries with no liveId are skipped here.
            if (TextUtils.equals(liveId, gi.liveId)) {
                list.add(gi);
            }
        }
        return list;
    }

    public GiftInfo getTopWorldGift(String liveId) {
        List<GiftInfo> list = ReceiveGiftManager.getInstance().getGiftsByLive(liveId);
        if (list == null || list.size() == 0) {
            return null;
        }
        GiftInfo giftInfo = null;
        long giftPrice = 0;
        for (GiftInfo g : list) {
            // The best price starts at 0 and the test is >=, so a world gift priced 0 can still be
            // returned. On a tie the one met last wins. Example: prices 5, 8, 8 give one of the
            // 8s, depending on HashMap order. The result is null if no world gift exists.
            if (g.isWorldGift && g.price >= giftPrice) {
                giftInfo = g;
                giftPrice = g.price;
            }
        }
        return giftInfo;
    }

    private int getRepeatCount(GiftBean gift) {
        if (gift.relativeInfo != null && gift.relativeInfo.customRepeat != null) {
            if (gift.relativeInfo.customRepeat.number > 0) {
                // Only a positive number counts, cast to int. Anything else returns 0, which
                // callers treat as a single gift.
                return (int) gift.relativeInfo.customRepeat.number;
            }
        }
        return 0;
    }

}
